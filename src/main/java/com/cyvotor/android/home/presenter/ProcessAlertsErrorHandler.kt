/*
 * Error callback for the alert fetch; it only prints the stack trace.
 */
package com.cyvotor.android.home.presenter

internal object ProcessAlertsErrorHandler: Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
