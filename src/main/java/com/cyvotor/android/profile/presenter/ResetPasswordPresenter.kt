/*
 * Drives the reset-password screen through a save button on the right of the action bar. A tap
 * first checks locally that the new and confirm passwords match, then sends all three passwords to
 * the API. The button is disabled while a request is in flight and re-enabled once it ends, fails
 * or is rejected locally. A response without error also notifies the view and finishes the
 * activity.
 */
package com.cyvotor.android.profile.presenter

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.view.ResetPasswordView

/**
 * Presenter for reset password
 */
class ResetPasswordPresenter(view: ResetPasswordView): BasePresenter(view) {
    var mView: ResetPasswordView = view

    override fun onApiError(error: String) {

    }

    override fun onCreateChild(savedInstance: Bundle?) {
        setRightActionBarTitle(mView.baseActivity.
                getString(R.string.add_post_to_forum_save_text))
        setRightActionBarTitleOnClickListener(View.OnClickListener {
            // Disabled first so repeated taps cannot start a second request; every exit path of
            // resetPassword enables it again.
            setEnableRightActionBarButton(false)
            Toast.makeText(mView.baseActivity, "Saving...", Toast.LENGTH_LONG).show()
            resetPassword()
        })

        FCApp.analyticsManager?.logEvent(EventDetails(EventName.RESET_PASSWORD_VIEW))
    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.getString(R.string.reset_password_title)
    }

    private fun resetPassword() {
        // A mismatch is caught locally, so no request is sent and the button is restored for
        // another try.
        if (mView.getNewPassword() != mView.getConfirmPassword()) {
            mView.onConfirmPasswordAndNewPasswordDoNotMatch()
            setEnableRightActionBarButton(true)
            return
        }
        FuelCycleApi.run {
            FuelCycleApi.endpoints.resetPassword(mView.getOldPassword(),
                    mView.getNewPassword(), mView.getConfirmPassword())
        }
                .subscribe({ response ->
                    if (!response.error) {
                        mView.onPasswordReset()
                        mView.baseActivity.finish()
                    }
                    setEnableRightActionBarButton(true)
                }, {
                    // The error callback restores the button and shows a generic failure toast.
                    setEnableRightActionBarButton(true)
                    Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                })
    }

    override fun onReadOnlyAccess() {

    }
}
