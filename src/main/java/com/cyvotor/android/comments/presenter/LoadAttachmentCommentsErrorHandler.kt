/*
 * Error callback for loading attachment comments that only prints the stack trace to standard
 * error.
 */
package com.cyvotor.android.comments.presenter

internal object LoadAttachmentCommentsErrorHandler : (Throwable) -> Unit{

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
