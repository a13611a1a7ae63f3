package com.cyvotor.android.comments.presenter

internal object CommentsAdapterPresenterDeleteCommentClosure3 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
