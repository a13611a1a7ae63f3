/*
 * Gives a questions adapter the Activity, the ProfileQuestionsBean list and the ViewPager. It
 * receives the answers back as a list of string maps.
 */
package com.cyvotor.android.profile.view

import android.app.Activity
import android.support.v4.view.ViewPager

import com.cyvotor.android.api.model.ProfileQuestionsBean

import java.util.ArrayList

interface ProfileQuestionsAdapterView {
    fun onCompletedQuestions(updatedQuestions : List<Map<String, String>>)

    fun getActivity() : Activity

    fun getProfileQuestions() : ArrayList<ProfileQuestionsBean>

    fun getViewPager() : ViewPager
}
