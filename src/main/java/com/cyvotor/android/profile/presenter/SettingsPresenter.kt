/*
 * Drives the settings screen. On creation it fills the messages label and a version string, hides
 * the additional-settings entry, and then calls the pre-login endpoint to decide whether to show
 * that entry. The click handlers either log the user out or start one of four activities from the
 * view's base activity. All view access goes through mView, which is set once in init.
 */
package com.cyvotor.android.profile.presenter

import android.content.Intent
import android.os.Bundle

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.messaging_center.MessageCenterActivity
import com.cyvotor.android.profile.AdditionalSettingsActivity
import com.cyvotor.android.profile.ResetPasswordActivity
import com.cyvotor.android.profile.UserAddressActivity
import com.cyvotor.android.profile.view.SettingsView

class SettingsPresenter(view: SettingsView) : BasePresenter(view) {

    var mView: SettingsView

    companion object {
        var CLOSE_ALL = 8481
            private set
    }

    init {
        mView = view
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        mView.setMessagesLabel(MyPreferences.getMessagesLabel())
        setVersionNumber()
        // The entry is hidden first so it stays hidden unless the later call succeeds. Errors from
        // that call are only printed, so on failure the entry remains hidden.
        mView.setShowAdditionalSettingsLayout(false)
        checkForAdditionalIfno()
    }

    override fun onReadOnlyAccess() {

    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.getString(R.string.settings_title)
    }

    override fun onApiError(error: String) {

    }

    private fun setVersionNumber() {
        // With versionName "2.1" and versionCode 40, the label reads "v2.1 - 40".
        val versionName = mView.baseActivity.packageManager.getPackageInfo(
                mView.baseActivity.packageName, 0).versionName
        val versionCode = mView.baseActivity.packageManager.getPackageInfo(
                mView.baseActivity.packageName, 0).versionCode

        mView.setVersionNumber("v$versionName - $versionCode")
    }

    // Shows the additional settings entry only when footer pages are available
    fun checkForAdditionalIfno() {
        FuelCycleApi.run { FuelCycleApi.endpoints.preLogin() }
            .subscribe({
                // If the response data is null, or footerPages is null or empty, nothing changes
                // and the entry stays hidden from onCreateChild.
                it.data?.let {
                    if (it.footerPages != null && !it.footerPages.isEmpty()) {
                        mView.setShowAdditionalSettingsLayout(true)
                    }
                }
            }, Throwable::printStackTrace)
    }

    fun onLogoutClicked() {
        // Logout is disabled before logoutUser runs, which blocks repeated taps. Nothing in this
        // class re-enables it.
        mView.setEnableLogout(false)
        UserHelper.logoutUser(mView.baseActivity)
    }

    fun onContactModeratorClicked() {
        val intent = Intent(mView.baseActivity, MessageCenterActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }

    fun onResetPasswordClicked() {
        val intent = Intent(mView.baseActivity, ResetPasswordActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }

    fun onUpdateShippingInformationClicked() {
        val intent = Intent(mView.baseActivity, UserAddressActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }

    fun onAdditionalSettingsLayout() {
        val intent = Intent(mView.baseActivity, AdditionalSettingsActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }
}
