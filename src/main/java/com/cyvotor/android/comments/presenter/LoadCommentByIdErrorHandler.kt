/*
 * Error callback for loading a single comment that only prints the stack trace to standard error.
 */
package com.cyvotor.android.comments.presenter

internal object LoadCommentByIdErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
