/*
 * Exposes the old, new and confirmation passwords as strings. It reports either a successful reset
 * or a mismatch between the new and confirmation passwords.
 */
package com.cyvotor.android.profile.view

import com.cyvotor.android.base.view.BaseView

interface ResetPasswordView : BaseView {
    fun setShowLoading(showLoading : Boolean)

    fun getOldPassword() : String

    fun getNewPassword() : String

    fun getConfirmPassword() : String

    fun onPasswordReset()

    fun onConfirmPasswordAndNewPasswordDoNotMatch()
}
