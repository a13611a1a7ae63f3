package com.cyvotor.android.profile.view

import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.base.view.BaseView

interface EditProfileView : BaseView {
    fun setShowEditProfileLayout(show : Boolean)

    fun setShowEditProfileQuestions(show : Boolean)

    fun setShowLoading(showLoading : Boolean)

    fun setShowAgeLayout(showAgeLayout : Boolean)

    fun getFirstName() : String

    fun setFirstName(firstName : String)

    fun getLastName() : String

    fun setLastName(lastName : String)

    fun getEmail() : String

    fun setEmail(email : String)

    fun getUsername() : String

    fun setUsername(username : String)

    fun getAge() : String

    fun setAge(age : String)

    fun getPromptUploadText() : TextView?

    fun getImageProfile() : ImageView



    fun setImageProfile(imageUri: Uri)

    fun setImageProfile(userAvatarUrl: String)
}
