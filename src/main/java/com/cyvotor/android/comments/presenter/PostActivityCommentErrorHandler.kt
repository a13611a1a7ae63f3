/*
 * Error callback for posting an activity comment that only prints the stack trace to standard
 * error.
 */
package com.cyvotor.android.comments.presenter

internal object PostActivityCommentErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
