/*
 * Stateless handler usable as a (Throwable) -> Unit lambda that prints the stack trace.
 */
package com.cyvotor.android.gallery.presenter

internal object LoadAttachmentErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
