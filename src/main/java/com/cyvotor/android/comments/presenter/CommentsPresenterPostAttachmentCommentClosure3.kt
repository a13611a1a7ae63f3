package com.cyvotor.android.comments.presenter

object CommentsPresenterPostAttachmentCommentClosure3 : (Throwable) -> Unit{
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }

}
