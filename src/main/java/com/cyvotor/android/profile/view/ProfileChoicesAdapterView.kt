package com.cyvotor.android.profile.view

import android.app.Activity

import com.cyvotor.android.api.model.ProfileAnswersBean

import java.util.ArrayList

interface ProfileChoicesAdapterView {
    fun getActivity() : Activity

    fun getChoices() : ArrayList<ProfileAnswersBean>

    fun onCheckedChange(isChecked : Boolean, choice : ProfileAnswersBean)
}
