/*
 * Shows a change-password form whose logic lives in the presenter. The activity only reads the
 * three fields as raw strings and toggles the loading indicator. It reacts to two outcomes: a
 * success toast, or a mismatch error placed on the confirm field. No check on the entered text
 * happens here, and the getters return whatever is typed, empty text included.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import butterknife.BindView

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.ResetPasswordPresenter
import com.cyvotor.android.profile.view.ResetPasswordView
import com.wang.avi.AVLoadingIndicatorView

/**
 * Change password screen (opened from the settings).
 */
class ResetPasswordActivity : BaseActivity(), ResetPasswordView {

    val TAG = "ResetPasswordActivity"

    @BindView(R.id.oldPasswordEditText)
    lateinit var oldPasswordEditText: EditText

    @BindView(R.id.newPasswordEditText)
    lateinit var newPasswordEditText: EditText

    @BindView(R.id.confirmPasswordEditText)
    lateinit var confirmPasswordEditText: EditText

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    val mPresenter: ResetPasswordPresenter = ResetPasswordPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_password_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    override fun setShowLoading(showLoading: Boolean) {
        progressBar.visibility = if (showLoading) View.VISIBLE else View.GONE
    }

    /**
     * Each getter reads its field at call time, so the values reflect what is typed when the
     * presenter asks, not what was there when the screen opened.
     */
    override fun getOldPassword(): String {
        return oldPasswordEditText.text.toString()
    }

    override fun getNewPassword(): String {
        return newPasswordEditText.text.toString()
    }

    override fun getConfirmPassword(): String {
        return confirmPasswordEditText.text.toString()
    }

    override fun onPasswordReset() {
        Toast.makeText(this, getString(R.string.password_changed), Toast.LENGTH_LONG).show()
    }

    override fun onConfirmPasswordAndNewPasswordDoNotMatch() {
        // The message goes on the confirm field alone, and the new-password field is left
        // unmarked.
        confirmPasswordEditText.error = getString(R.string.passwords_do_not_match)
    }
}
