/*
 * Error callback for sending a verification code; it only prints the stack trace.
 */
package com.cyvotor.android.profile.presenter

internal object SendVerificationCodeErrorHandler: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
