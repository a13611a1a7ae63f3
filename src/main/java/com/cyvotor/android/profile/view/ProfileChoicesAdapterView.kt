/*
 * Gives a choices adapter its Activity and ProfileAnswersBean list. It receives each checked-state
 * change together with the choice it applies to.
 */
package com.cyvotor.android.profile.view

import android.app.Activity

import com.cyvotor.android.api.model.ProfileAnswersBean

import java.util.ArrayList

interface ProfileChoicesAdapterView {
    val activity : Activity

    val choices : ArrayList<ProfileAnswersBean>

    fun onCheckedChange(isChecked : Boolean, choice : ProfileAnswersBean)
}
