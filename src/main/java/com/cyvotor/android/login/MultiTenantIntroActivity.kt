/*
 * Runs the first multi-tenant login screen as a thin view. Every lifecycle and click callback is
 * forwarded to MultiTenantIntroPresenter, which handles both choices, the icon and the results of
 * screens started from here. The activity itself only inflates the layout and hands magicHatIcon
 * to the presenter.
 */
package com.cyvotor.android.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.login.presenter.MultiTenantIntroPresenter
import com.cyvotor.android.login.view.MultiTenantAppIntroView

/**
 * First multi-tenant login screen: the user chooses between
 * getting a magic link by email and signing in manually.
 * Its clicks are bound by MultiTenantIntroActivity_ViewBinding.
 */
class MultiTenantIntroActivity : BaseActivity(), MultiTenantAppIntroView {

    /**
     * Logger TAG constant.
     */
    val TAG = "MultiTenantIntroActivity"

    // Magic hat icon, animated periodically
    override var magicHatIcon: ImageView? = null

    // Presenter for MVP
    val mPresenter: MultiTenantIntroPresenter = MultiTenantIntroPresenter(this)

    fun onMagicLinkLayoutClicked(view: View) {
        mPresenter.onMagicLinkLayoutClicked()
    }

    fun onSignInManuallyLayoutClicked(view: View) {
        mPresenter.onSignInManuallyLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multi_tenant_intro_activity)

        // Looked up before mPresenter.onCreate, so the presenter finds the icon already set when
        // it starts.
        magicHatIcon = findViewById(R.id.magicHatIcon)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only gaining focus is forwarded; losing focus is ignored.
        if (hasFocus) {
            mPresenter.onWindowFocusChanged()
        }
    }

    override fun onStop() {
        super.onStop()
        // Tells the presenter, after the base class, that the screen is no longer visible.
        mPresenter.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of screens started from here reach the presenter after the base class has seen
        // them.
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter? = mPresenter
}
