package com.cyvotor.android.activity.presenter

import java.util.concurrent.atomic.AtomicReference
import rx.functions.Action1

/**
 * Error handler for posting. Records the number of posted files as the attachment count
 * and finishes posting on the UI thread.
 * @param presenter Reference to the caller.
 * @param files List of the posted files.
 */
internal class NewPostActivityPresenterOnPostClickedClosure3(val presenter: NewPostActivityPresenter,
                         val files: AtomicReference<ArrayList<*>?>) : Action1<Throwable> {
    override fun call(it: Throwable?) {
        presenter.mView.baseActivity.runOnUiThread {
            presenter.userContent.attachmentCount = (files.get() as ArrayList<*>).size
            presenter.finishedPosting(presenter.userContent)
            RuntimeException()
        }
    }
}
