/*
 * Handles a failed avatar upload by hiding the settings view's progress layout, switching to the
 * UI thread because views change only there.
 */
package com.cyvotor.android.profile.presenter

import rx.functions.Action1

internal class AccountSettingsUploadAvatarErrorHandler(private val presenter: AccountSettingsPresenter) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        presenter.mView.getBaseActivity().runOnUiThread(object : Runnable {
            override fun run() {
                presenter.mView.showProgressLayout = false
                RuntimeException()
            }
        })
    }
}
