package com.cyvotor.android.activity.presenter

import com.cyvotor.android.library.R
import java.util.concurrent.atomic.AtomicReference
import rx.functions.Action1

/**
 * Error handler for posting. The post was not created: hides the loading, enables the post button again
 * and tells the member, on the UI thread.
 * @param presenter Reference to the caller.
 * @param files List of the posted files.
 */
internal class PostUserContentErrorHandler(val presenter: NewPostActivityPresenter,
                         val files: AtomicReference<ArrayList<*>?>) : Action1<Throwable> {
    override fun call(it: Throwable?) {
        // Rx errors may arrive off the main thread, so the view is changed on the UI thread.
        presenter.mView.baseActivity.runOnUiThread {
            presenter.mView.setShowLoading(false)
            // Re-enabled so the member can send the post again.
            presenter.setEnableRightActionBarButton(true)
            presenter.mView.onApiError(presenter.mView.baseActivity.getString(R.string.api_error))
            RuntimeException()
        }
    }
}
