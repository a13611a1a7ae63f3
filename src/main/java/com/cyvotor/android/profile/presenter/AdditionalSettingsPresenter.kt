/*
 * Screen presenter that, once created, calls the login endpoint with the screen size, gives the
 * returned footer pages to the view and stores the push-notification flag; failures only print a
 * stack trace.
 */
package com.cyvotor.android.profile.presenter

import android.os.Bundle

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.view.AdditionalSettingsView

class AdditionalSettingsPresenter(view: AdditionalSettingsView) : BasePresenter(view) {

    var mView: AdditionalSettingsView = view

    /**
     * Loading starts as soon as the presenter is created.
     */
    override fun onCreateChild(savedInstance: Bundle?) {
        loadAdditionalSettings()
    }

    override fun getActionBarTitle(): String? = mView.baseActivity.getString(R.string.additional_info)

    override fun onReadOnlyAccess() {
    }

    override fun onApiError(error: String) {
    }

    fun loadAdditionalSettings() {
        // Both screen dimensions must already be set, or the force-unwrap throws before any
        // request is made.
        FuelCycleApi.run { FuelCycleApi.endpoints.postLogin(FCApp.screenWidth!!, FCApp.screenHeight!!) }
            .subscribe(
                { response ->
                    mView.setContent(response.data?.footerPages!!)
                    // Runs after setContent, so a null footerPages stops the flag from being
                    // saved.
                    MyPreferences.savePushNoticationsEnabled(response.data!!.pushNotificationsEnabled)
                },
                { error -> error.printStackTrace() }
            )
    }
}
