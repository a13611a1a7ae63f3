/*
 * Error callback for loading the user account; it only prints the stack trace.
 */
package com.cyvotor.android.profile.presenter

internal object LoadUserAccountErrorHandler: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
