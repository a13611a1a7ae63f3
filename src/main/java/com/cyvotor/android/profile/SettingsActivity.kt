/*
 * Shows the settings menu and forwards each tapped row straight to the presenter, which decides
 * what happens, so the activity keeps no state. The view setters show or hide the
 * additional-settings row, enable or disable the logout text, and fill the messages label and the
 * version text.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.SettingsPresenter
import com.cyvotor.android.profile.view.SettingsView

/**
 * Settings screen (opened from the profile tab).
 */
class SettingsActivity : BaseActivity(), SettingsView {

    val TAG = "SettingsActivity"

    @BindView(R.id.messagesLabelText)
    lateinit var messagesLabelText: TextView

    @BindView(R.id.additionalSettingsLayout)
    lateinit var additionalSettingsLayout: RelativeLayout

    @BindView(R.id.logoutText)
    lateinit var logoutText: TextView

    @BindView(R.id.versionText)
    lateinit var versionText: TextView

    val mPresenter: SettingsPresenter = SettingsPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    @OnClick(R.id.messagesLayout)
    fun onContactModeratorClicked() {
        mPresenter.onContactModeratorClicked()
    }

    @OnClick(R.id.resetPasswordLayout)
    fun onResetPasswordClicked() {
        mPresenter.onResetPasswordClicked()
    }

    @OnClick(R.id.shippingInformationLayout)
    fun onUpdateShippingInformationClicked() {
        mPresenter.onUpdateShippingInformationClicked()
    }

    /**
     * The click is forwarded to onAdditionalSettingsLayout, which is the presenter's name for this
     * row's handler.
     */
    @OnClick(R.id.additionalSettingsLayout)
    fun onAdditionalSettingsClicked() {
        mPresenter.onAdditionalSettingsLayout()
    }

    @OnClick(R.id.logoutText)
    fun onLogoutClicked() {
        mPresenter.onLogoutClicked()
    }

    override fun onTwitterToggleFailure() {

    }

    override fun onFacebookToggleFailure() {

    }

    /**
     * GONE removes the row from the layout, so the rows below close up instead of leaving a blank
     * gap.
     */
    override fun setShowAdditionalSettingsLayout(show: Boolean) {
        additionalSettingsLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The flag sets the enabled state, not visibility. The logout text stays visible, and while it
     * is disabled, taps on it do not reach onLogoutClicked.
     */
    override fun setEnableLogout(show: Boolean) {
        logoutText.isEnabled = show
    }

    override fun setMessagesLabel(label: String) {
        messagesLabelText.text = label
    }

    override fun setVersionNumber(version: String) {
        versionText.text = version
    }
}
