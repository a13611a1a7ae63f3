/*
 * Declares the login screen contract: getters return the login and password fields and password
 * icon, any of which may be null, while setters toggle loading, progress and enabled states.
 */
package com.cyvotor.android.login.view

import android.widget.EditText
import android.widget.ImageView

import com.cyvotor.android.base.view.BaseView

/**
 * @suppress
 */
interface LoginView : BaseView {

    fun getLoginEditText() : EditText?

    fun getPasswordText() : EditText?

    fun getPasswordIcon() : ImageView?

    fun setShowButtonLoading(show : Boolean)

    fun setShowNotMember(show : Boolean)

    fun setEnableButton(enable : Boolean)

    fun setPasswordHintText(text : String)

    fun setShowProgressBar(show : Boolean)

    fun setUIColor(color : Int)

    fun animateLogin()
}
