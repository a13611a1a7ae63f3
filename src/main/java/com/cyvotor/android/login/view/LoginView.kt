package com.cyvotor.android.login.view

import android.widget.EditText
import android.widget.ImageView

import com.cyvotor.android.base.view.BaseView

/**
 * @suppress
 */
interface LoginView : BaseView {

    val loginEditText : EditText?

    val passwordText : EditText?

    val passwordIcon : ImageView?

    fun setShowButtonLoading(show : Boolean)

    fun setShowNotMember(show : Boolean)

    fun setEnableButton(enable : Boolean)

    fun setPasswordHintText(text : String)

    fun setShowProgressBar(show : Boolean)

    fun setUIColor(color : Int)

    fun animateLogin()
}
