package com.cyvotor.android.profile.presenter

import rx.functions.Action1

internal class EditProfilePresenterUploadImageAvatarClosure3(val presenter: EditProfilePresenter) : Action1<Throwable> {
    override fun call(it: Throwable) {
        presenter.mView.baseActivity.runOnUiThread {
            presenter.mView.showLoading = false
            presenter.mView.showEditProfileLayout = true
            RuntimeException()
        }
    }
}
