package com.cyvotor.android.comments.presenter

object ReplyCommentErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }
}
