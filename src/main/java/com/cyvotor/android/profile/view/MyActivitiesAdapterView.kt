/*
 * Gives an adapter the hosting Activity and the list of NotificationBean entries it works from.
 */
package com.cyvotor.android.profile.view

import android.app.Activity

import com.cyvotor.android.api.model.NotificationBean

import java.util.ArrayList

interface MyActivitiesAdapterView {
    fun getActivity() : Activity

    fun getContent() : ArrayList<NotificationBean>
}
