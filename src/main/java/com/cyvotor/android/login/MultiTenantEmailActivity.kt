package com.cyvotor.android.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.login.presenter.LoginPresenter
import com.cyvotor.android.login.presenter.MultiTenantEmailPresenter
import com.cyvotor.android.login.view.LoginView
import com.cyvotor.android.login.view.MultiTenantAppEmailView

/**
 * Multi-tenant screen where the user enters the email to get a
 * magic link. Sending the link is done by the LoginPresenter
 * (loginType MULTI_TENANT_MAGIC_LINK, "Next" in the action bar).
 * Its click is bound by MultiTenantEmailActivity_ViewBinding.
 */
class MultiTenantEmailActivity : BaseActivity(), MultiTenantAppEmailView, LoginView {

    /**
     * Logger TAG constant.
     */
    val TAG = "MultiTenantEmailActivity"

    // Email edit text
    override lateinit var emailEditTxt: EditText

    // Progress shown while the email is sent
    var progressLayout: View? = null

    // Presenter for MVP
    val mPresenter: MultiTenantEmailPresenter = MultiTenantEmailPresenter(this)

    // Presenter that sends the magic link email
    val mLoginPresenter: LoginPresenter = LoginPresenter(this)

    fun onLoginWithEmailLinkTextClicked() {
        mPresenter.onLoginWithEmailLinkTextClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multi_tenant_email_activity)

        emailEditTxt = findViewById(R.id.emailEditText)
        progressLayout = findViewById(R.id.progressLayout)
        mPresenter.onCreate(savedInstanceState)
        mLoginPresenter.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    override fun setShowProgressLayout(show: Boolean) {
        progressLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowProgressBar(show: Boolean) {
        setShowProgressLayout(show)
    }

    override fun getLoginEditText(): EditText? {
        return emailEditTxt
    }

    override fun getPasswordText(): EditText? {
        return null
    }

    override fun getPasswordIcon(): ImageView? {
        return null
    }

    override fun setPasswordHintText(text: String) {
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
