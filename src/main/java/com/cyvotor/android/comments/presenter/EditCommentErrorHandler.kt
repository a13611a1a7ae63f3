/*
 * Error callback for comment edits that only prints the throwable's stack trace to standard error.
 */
package com.cyvotor.android.comments.presenter

internal object EditCommentErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
