/*
 * Declares what a forgot-password screen must expose: toggling its reset, instructions and
 * progress layouts, tinting, error display and background animation.
 */
package com.cyvotor.android.login.view

import com.cyvotor.android.base.view.BaseView

/**
 * @suppress
 */
interface ForgotPasswordView : BaseView{

    fun setShowResetLayout(show : Boolean)

    fun setShowInstructionsLayout(show : Boolean)

    fun setShowProgressBar(show : Boolean)

    fun setUIColor(color : Int)

    fun onResetPasswordError(error : String)

    fun animateBackground()
}
