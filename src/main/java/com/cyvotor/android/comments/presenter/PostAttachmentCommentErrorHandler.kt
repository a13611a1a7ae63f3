/*
 * Throwable callback that only prints the stack trace.
 */
package com.cyvotor.android.comments.presenter

object PostAttachmentCommentErrorHandler : (Throwable) -> Unit{
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
