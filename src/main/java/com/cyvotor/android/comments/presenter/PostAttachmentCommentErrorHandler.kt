package com.cyvotor.android.comments.presenter

object PostAttachmentCommentErrorHandler : (Throwable) -> Unit{
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }

}
