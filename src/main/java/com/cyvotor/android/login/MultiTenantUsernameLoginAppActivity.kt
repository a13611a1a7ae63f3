package com.cyvotor.android.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.login.presenter.LoginPresenter
import com.cyvotor.android.login.view.LoginView

/**
 * Multi-tenant screen where the user signs in manually by
 * entering the email; the communities of that email are looked up next.
 * Its views are bound by MultiTenantUsernameLoginAppActivity_ViewBinding.
 */
class MultiTenantUsernameLoginAppActivity : BaseActivity(), LoginView {

    /**
     * Logger TAG constant.
     */
    val TAG = "MultiTenantUsernameLoginAppActivity"

    // Username (email) edit text
    lateinit var usernameEditText: EditText

    // Progress shown while the communities are looked up
    lateinit var progressLayout: RelativeLayout

    // Presenter for MVP
    val mPresenter: LoginPresenter = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multi_tenant_username_login_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    override fun getLoginEditText(): EditText? {
        return usernameEditText
    }

    override fun getPasswordText(): EditText? {
        return null
    }

    override fun getPasswordIcon(): ImageView? {
        return null
    }

    override fun setPasswordHintText(text: String) {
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
