/*
 * Function object taking a Throwable; it only prints the error's stack trace.
 */
package com.cyvotor.android.gallery.presenter

internal object LikeAttachmentErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
