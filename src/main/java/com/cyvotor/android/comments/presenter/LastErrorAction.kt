/*
 * Handles a failed comment post by logging it and, on the UI thread, hiding the posting indicator
 * and re-enabling the comments button.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.helper.Logger
import rx.functions.Action1

class LastErrorAction(private val presenter: CommentsPresenter) : Action1<Throwable> {

    override fun call(throwable: Throwable) {

        Logger.i(presenter.TAG, "Last Error")

        // The view is touched here, so the work is posted to the UI thread.
        presenter.mView.baseActivity.runOnUiThread {
            presenter.onShowLoadingPostingComment(false)
            presenter.mView.setEnableCommentsButton(true)
            RuntimeException()
        }

    }
}
