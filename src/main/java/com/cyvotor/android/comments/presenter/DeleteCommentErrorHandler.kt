/*
 * Error callback for deleting a comment that only prints the throwable's stack trace.
 */
package com.cyvotor.android.comments.presenter

internal object DeleteCommentErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
