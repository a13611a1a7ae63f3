/*
 * Error callback for loading activity comments that only prints the stack trace to standard error.
 */
package com.cyvotor.android.comments.presenter

internal object LoadActivityCommentsErrorHandler : (Throwable) -> Unit{

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
