package com.cyvotor.android.login

import android.os.Bundle
import android.view.View

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.login.presenter.MultiTenantCheckEmailPresenter
import com.cyvotor.android.login.view.MultiTenantAppCheckEmailView

/**
 * Multi-tenant screen telling the user to check the email
 * for the magic link, with a button that opens an email app.
 * Its click is bound by MultiTenantCheckEmailActivity_ViewBinding.
 */
class MultiTenantCheckEmailActivity : BaseActivity(), MultiTenantAppCheckEmailView {

    /**
     * Logger TAG constant.
     */
    val TAG = "MultiTenantCheckEmailActivity"

    // Presenter for MVP
    val mPresenter: MultiTenantCheckEmailPresenter = MultiTenantCheckEmailPresenter(this)

    fun onEmailButtonClicked(view: View) {
        mPresenter.onEmailButtonClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multi_tenant_check_email_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter
}
