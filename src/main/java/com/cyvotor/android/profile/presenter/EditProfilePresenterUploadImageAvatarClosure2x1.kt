package com.cyvotor.android.profile.presenter

/**
 * Finishes the presenter's activity on the UI thread.
 */
internal class EditProfilePresenterUploadImageAvatarClosure2x1(
        private val closure: EditProfilePresenterUploadImageAvatarClosure2
) : Runnable {

    override fun run() {
        closure.presenter.mView.baseActivity.runOnUiThread { closure.presenter.finishActivity() }
    }
}
