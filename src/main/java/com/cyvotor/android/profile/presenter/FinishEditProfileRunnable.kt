package com.cyvotor.android.profile.presenter

/**
 * Finishes the presenter's activity on the UI thread.
 */
internal class FinishEditProfileRunnable(
        private val handler: EditProfileUploadAvatarHandler
) : Runnable {

    override fun run() {
        // postDelayed runs this on the Handler's thread, so the finish is moved to the UI thread.
        handler.presenter.mView.baseActivity.runOnUiThread { handler.presenter.finishActivity() }
    }
}
