/*
 * Runs the multi-tenant email screen and paints the action bar black. It opens either the
 * community picker, which receives the communities as JSON plus the email and device id, or the
 * check-email screen. Both use one request code. When either one returns RESULT_OK, this activity
 * passes RESULT_OK to its own caller and finishes.
 */
package com.cyvotor.android.login.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.cyvotor.android.api.model.Community
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.login.MultiTenantCheckEmailActivity
import com.cyvotor.android.login.MultiTenantMultipleCommunitiesActivity
import com.cyvotor.android.login.view.MultiTenantAppEmailView
import com.google.gson.GsonBuilder

class MultiTenantEmailPresenter(view: MultiTenantAppEmailView) : BasePresenter(view) {

    var mView: MultiTenantAppEmailView = view

    /**
     * Both launched activities share this request code, so onActivityResult cannot tell which one
     * returned.
     */
    val CHECK_EMAIL_CODE = 1076

    override fun onReadOnlyAccess() {

    }

    override fun onCreateChild(savedInstance: Bundle?) {
        setActionBarColor(Color.BLACK)
        setActionBarBackButtonColor(Color.BLACK)
    }

    fun showMultipleCommunities(deviceId: String, email: String, communities: ArrayList<Community>) {
        val intent = Intent(mView.getBaseActivity(), MultiTenantMultipleCommunitiesActivity::class.java)
        // A default Gson turns the list into one string extra, which the receiving activity must
        // parse back.
        intent.putExtra("communities", GsonBuilder().create().toJson(communities))
        intent.putExtra("email", email)
        intent.putExtra("deviceId", deviceId)
        mView.getBaseActivity().startActivityForResult(intent, CHECK_EMAIL_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result code, including cancel, leaves this screen open.
        if (requestCode == CHECK_EMAIL_CODE && resultCode == Activity.RESULT_OK) {
            mView.getBaseActivity().setResult(Activity.RESULT_OK)
            mView.getBaseActivity().finish()
        }
    }

    fun goToCheckEmailActivity() {
        mView.getBaseActivity().startActivityForResult(Intent(mView.getBaseActivity(), MultiTenantCheckEmailActivity::class.java), CHECK_EMAIL_CODE)


    }


    override fun onApiError(error: String) {

    }

    override fun getActionBarTitle(): String? {
        return null
    }

    fun onLoginWithEmailLinkTextClicked() {
        mView.getBaseActivity().onBackPressed()

    }
}
