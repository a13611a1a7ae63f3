package com.cyvotor.android.activity.presenter

import rx.functions.Action1

/**
 * Error handler for video uploads. Finishes posting with the total file count on the UI thread.
 * @param presenter Reference to the caller.
 * @param totalFiles This value is used to know the total amount of files that shall be uploaded.
 */
internal class UploadVideoErrorHandler(private val presenter: NewPostActivityPresenter,
                           private val totalFiles: Int) : Action1<Throwable> {
    override fun call(it: Throwable?) {
        presenter.mView.baseActivity.runOnUiThread {
            // Posting still finishes after a failed upload, with attachmentCount set to
            // totalFiles.
            presenter.userContent.attachmentCount = totalFiles
            presenter.finishedPosting(presenter.userContent)
            RuntimeException()
        }
    }
}
