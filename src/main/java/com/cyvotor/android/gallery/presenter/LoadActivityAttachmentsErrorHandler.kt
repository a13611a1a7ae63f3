/*
 * Singleton error callback that prints the throwable's stack trace and nothing more.
 */
package com.cyvotor.android.gallery.presenter

internal object LoadActivityAttachmentsErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
