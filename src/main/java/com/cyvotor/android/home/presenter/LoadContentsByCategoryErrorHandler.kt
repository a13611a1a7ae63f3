/*
 * Error callback that only prints the throwable's stack trace.
 */
package com.cyvotor.android.home.presenter

internal object LoadContentsByCategoryErrorHandler: Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
