package com.cyvotor.android.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.login.presenter.LoginPresenter
import com.cyvotor.android.login.view.LoginView

/**
 * Multi-tenant screen where the user enters the password
 * for the chosen community. Its views and clicks are bound
 * by MultiTenantPasswordLoginAppActivity_ViewBinding.
 */
class MultiTenantPasswordLoginAppActivity : BaseActivity(), LoginView {

    /**
     * Logger TAG constant.
     */
    val TAG = "MultiTenantPasswordLoginAppActivity"

    // Password edit text
    lateinit var passwordEditText: EditText

    // Progress shown while logging in
    lateinit var progressLayout: RelativeLayout

    // Hint naming the community
    lateinit var passwordHintTextView: TextView

    // Icon to show/hide the password
    lateinit var passwordMaskIcon: ImageView

    // Presenter for MVP
    val mPresenter: LoginPresenter = LoginPresenter(this)

    fun onPasswordMaskClicked() {
        mPresenter.toggleMaskPassword()
    }

    fun onForgotPasswordClicked(view: View) {
        mPresenter.onForgotPasswordClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multi_tenant_password_login_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    /**
     * The presenter reads the password from the login edit text.
     */
    override fun getLoginEditText(): EditText? {
        return passwordEditText
    }

    override fun getPasswordText(): EditText? {
        return passwordEditText
    }

    override fun getPasswordIcon(): ImageView? {
        return passwordMaskIcon
    }

    override fun setPasswordHintText(text: String) {
        passwordHintTextView.text = text
    }

    override fun setShowProgressBar(show: Boolean) {
        progressLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowButtonLoading(show: Boolean) {
    }

    override fun setShowNotMember(show: Boolean) {
    }

    override fun setEnableButton(enable: Boolean) {
    }

    override fun setUIColor(color: Int) {
    }

    override fun animateLogin() {
    }
}
