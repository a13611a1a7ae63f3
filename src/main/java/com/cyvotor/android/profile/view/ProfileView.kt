/*
 * A profile screen that, unlike most views here, does not extend BaseView. A caller toggles its
 * layouts and loading state and sets the action bar image by resource id, along with its click
 * listener. It also fills the name, email, gender, age, title and text color, and passes updated
 * ProfileQuestionsBean data through addProfileData.
 */
package com.cyvotor.android.profile.view

import android.app.Activity
import android.net.Uri
import android.view.View

import com.cyvotor.android.api.model.ProfileQuestionsBean

import java.util.ArrayList

interface ProfileView {
    fun setShowProfileLayout(show: Boolean)

    fun setShowEditProfileQuestion(show: Boolean)

    fun setShowGenderLayout(show: Boolean)

    fun setShowAgeLayout(show: Boolean)

    fun setShowLoading(show: Boolean)

    fun setActionBarImage(resource: Int)

    fun setActionBarImageOnClickListener(onClickListener: View.OnClickListener)

    fun addProfileData(updatedQuestions: ArrayList<ProfileQuestionsBean>)

    fun setName(name: String)

    fun setEmail(email: String)

    fun setGender(gender: String)

    fun setAge(age: String)

    fun setTextTitle(title: String)

    fun setTextColor(textColor: Int)

    val fragmentActivity: Activity

    fun setImageProfile(imageUri: Uri)

    fun setImageProfile(userAvatarUrl: String)
}
