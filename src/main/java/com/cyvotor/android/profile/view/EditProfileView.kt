/*
 * An edit-profile screen whose presenter toggles its layouts and loading state. Each text field is
 * read and written as a plain String through a paired getter and setter. Age uses explicit get and
 * set functions instead of a property. The avatar can be set either from a local Uri or from a URL
 * string.
 */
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

    val firstName : String

    fun setFirstName(firstName : String)

    val lastName : String

    fun setLastName(lastName : String)

    val email : String

    fun setEmail(email : String)

    val username : String

    fun setUsername(username : String)

    fun getAge() : String

    fun setAge(age : String)

    val promptUploadText : TextView?

    val imageProfile : ImageView



    fun setImageProfile(imageUri: Uri)

    fun setImageProfile(userAvatarUrl: String)
}
