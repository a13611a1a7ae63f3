/*
 * Handles a failed avatar upload by hiding the loading indicator and showing the edit-profile
 * layout again, on the activity's UI thread.
 */
package com.cyvotor.android.profile.presenter

import rx.functions.Action1

internal class EditProfileUploadAvatarErrorHandler(val presenter: EditProfilePresenter) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        presenter.mView.baseActivity.runOnUiThread {
            presenter.mView.setShowLoading(false)
            presenter.mView.setShowEditProfileLayout(true)
            RuntimeException()
        }
    }
}
