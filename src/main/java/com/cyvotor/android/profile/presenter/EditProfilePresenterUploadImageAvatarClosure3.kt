package com.cyvotor.android.profile.presenter

import rx.functions.Action1

internal class EditProfilePresenterUploadImageAvatarClosure3(val presenter: EditProfilePresenter) : Action1<Throwable> {
    override fun call(it: Throwable) {
        presenter.mView.baseActivity.runOnUiThread {
            presenter.mView.setShowLoading(false)
            presenter.mView.setShowEditProfileLayout(true)
            RuntimeException()
        }
    }
}
