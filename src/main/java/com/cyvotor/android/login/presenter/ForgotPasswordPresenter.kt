/*
 * Runs the password-reset screen. On creation it starts the background animation, recolors the UI
 * if a saved color string is present, and logs a view event. A reset request shows the progress
 * bar and calls the forgot-password endpoint. A successful response swaps the reset layout for the
 * instructions layout, and an error response shows a toast. The progress bar is hidden again in
 * both the result and failure callbacks.
 */
package com.cyvotor.android.login.presenter

import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.library.R
import com.cyvotor.android.login.view.ForgotPasswordView

class ForgotPasswordPresenter(view: ForgotPasswordView) : BasePresenter(view) {

    var mView: ForgotPasswordView = view

    override fun onCreateChild(savedInstance: Bundle?) {
        mView.animateBackground()
        // The value must be a color string that Color.parseColor accepts, such as "#FF0000". A
        // null bundle or a missing key leaves the default colors.
        val uiColor = savedInstance?.getString("linkColor")
        if (uiColor != null) {
            mView.setUIColor(Color.parseColor(uiColor))
        }
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.FORGOT_PASSWORD_VIEW))

    }

    fun onResetPasswordClicked(email: String) {
        mView.setShowProgressBar(true)
        FuelCycleApi.run { FuelCycleApi.endpoints.forgotPassword(email) }.subscribe({
            if (!it.error) {
                mView.setShowResetLayout(false)
                mView.setShowInstructionsLayout(true)

            } else {
                Toast.makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.api_error), Toast.LENGTH_LONG).show()

            }
            mView.setShowProgressBar(false)
        }) {
            mView.setShowProgressBar(false)
            RuntimeException()
        }
    }

    fun onCancelClicked() {
        mView.getBaseActivity().onBackPressed()
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    override fun onApiError(error: String) {

    }

    override fun onReadOnlyAccess() {

    }
}
