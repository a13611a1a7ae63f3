package com.cyvotor.android.login

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.login.presenter.ForgotPasswordPresenter
import com.cyvotor.android.login.view.ForgotPasswordView

/**
 * Activity for the Forgot Password screen: the user enters
 * the email address to which the reset instructions are sent.
 * Its clicks are bound by ForgotPasswordActivity_ViewBinding.
 */
open class ForgotPasswordActivity : BaseActivity(), ForgotPasswordView {

    /**
     * Logger TAG constant.
     */
    val TAG = "ForgotPasswordActivity"

    // Background image view to be animated
    var backgroundImageView: ImageView? = null

    // Layout holding the email field and the reset button
    var resetLayout: View? = null

    // Layout telling the user to check the email
    var instructionsLayout: View? = null

    // Email edit text
    var emailEditText: EditText? = null

    // Reset password button
    var resetButton: Button? = null

    // Cancel text
    var cancelText: TextView? = null

    // Progress shown while the request runs
    var progressBackground: View? = null

    // Presenter for MVP
    val mPresenter: ForgotPasswordPresenter = ForgotPasswordPresenter(this)

    fun onResetPasswordClicked() {
        Logger.i(TAG, "onResetPasswordClicked")
        mPresenter.onResetPasswordClicked(emailEditText?.text.toString())
    }

    fun cancelText() {
        mPresenter.onCancelClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password_activity)

        backgroundImageView = findViewById(R.id.backgroundImageView)
        resetLayout = findViewById(R.id.resetLayout)
        instructionsLayout = findViewById(R.id.instructionsLayout)
        emailEditText = findViewById(R.id.emailEditText)
        resetButton = findViewById(R.id.resetButton)
        cancelText = findViewById(R.id.cancelText)
        progressBackground = findViewById(R.id.progressBackground)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    override fun setShowResetLayout(show: Boolean) {
        resetLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowInstructionsLayout(show: Boolean) {
        instructionsLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowProgressBar(show: Boolean) {
        progressBackground?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setUIColor(color: Int) {
        resetButton?.setBackgroundColor(color)
        cancelText?.setTextColor(color)
    }

    override fun onResetPasswordError(error: String) {
        showAlertDialogWithDismiss(getString(R.string.dialog_alert_title), error)
    }

    /**
     * Zooms the background image, as on the login screen.
     */
    override fun animateBackground() {
        val aniZoom = AnimationUtils.loadAnimation(this, R.anim.zoom_out)
        backgroundImageView?.startAnimation(aniZoom)
    }
}
