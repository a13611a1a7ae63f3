package com.cyvotor.android.comments.presenter

object CommentsPresenterUploadVideosIfNeededClosure3x2x3 : (Throwable) -> Unit{
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }

}
