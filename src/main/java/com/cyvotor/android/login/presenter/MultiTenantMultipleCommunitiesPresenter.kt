/*
 * Shows the communities restored from the saved bundle and, once the user picks one, either
 * requests a pre-auth email and opens the check-email screen, or opens the password login screen
 * when a username is held. Both screens are started with MULTIPLE_COMMUNITIES_CODE, and
 * onActivityResult closes this activity with RESULT_OK when that code or
 * LoginPresenter.CHECK_EMAIL_CODE comes back OK. The username lives in the companion object, so it
 * is shared by every instance and replaced each time onCreateChild runs.
 */
package com.cyvotor.android.login.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Community
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.APIStringsHelper
import com.cyvotor.android.helper.JsonHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.login.LoginType
import com.cyvotor.android.login.MultiTenantCheckEmailActivity
import com.cyvotor.android.login.MultiTenantPasswordLoginAppActivity
import com.cyvotor.android.login.view.MultiTenantMultipleCommunitiesView

/**
 * Presenter for multiple communities view
 */
class MultiTenantMultipleCommunitiesPresenter(var mView: MultiTenantMultipleCommunitiesView) : BasePresenter(mView) {

    var communities: ArrayList<Community>? = null
    var email: String? = null
    var deviceId: String? = null
    /**
     * True only while a generatePreAuth request is in flight; both the success and error callbacks
     * reset it.
     */
    var isSendingEmail: Boolean = false

    companion object {
        /**
         * Set from the bundle in onCreateChild, so a bundle without a username key resets it to
         * null and isLaunchingPasswordActivity then returns false.
         */
        var username: String? = null
        val MULTIPLE_COMMUNITIES_CODE = 67
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        val jsonCommunities = savedInstance?.getString("communities")
        setActionBarColor(Color.BLACK)
        setActionBarBackButtonColor(Color.WHITE)
        deviceId = savedInstance?.getString("deviceId")
        email = savedInstance?.getString("email")
        username = savedInstance?.getString("username")
        if (jsonCommunities != null) {
            communities = JsonHelper.getCommunitiesFromJson(jsonCommunities)
            // Hands the view a new list, so changes the view makes to it do not touch the
            // presenter's field.
            mView.setCommunities(ArrayList(communities!!))
        }
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.MULTIPLE_COMMUNITIES_VIEW))
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    override fun onReadOnlyAccess() {

    }

    override fun onApiError(error: String) {

    }

    /**
     * Request a pre-auth email for the given community, then open the check email screen
     */
    fun sendAuthEmail(communityId: Int) {
        mView.setShowProgressBar(true)
        isSendingEmail = true
        FuelCycleApi.run {
            // Requires that onCreateChild found both deviceId and email in the bundle, since both
            // are asserted non-null.
            FuelCycleApi.endpoints.generatePreAuth(deviceId!!, email!!, communityId.toString())
        }.subscribe({
            // A response can succeed at the transport level yet carry an error flag; a null
            // errorMessage becomes an empty string before conversion to readable text.
            if (it.error) {
                mView.onApiError(APIStringsHelper.apiErrorToReadable(it.errorMessage ?: ""))
            } else {
                launchCheckEmailActivity()
            }
            mView.setShowProgressBar(false)
            isSendingEmail = false
        }, { throwable ->
            throwable.printStackTrace()
            mView.setShowProgressBar(false)
            isSendingEmail = false
            // Transport failures show a generic message instead of server text, after the progress
            // bar is hidden.
            mView.onApiError(mView.baseActivity.getString(R.string.application_error_msg))
        })
    }

    /**
     * Launch the check email activity
     */
    fun launchCheckEmailActivity() {
        val intent = Intent(mView.baseActivity, MultiTenantCheckEmailActivity::class.java)
        mView.baseActivity.startActivityForResult(intent, MULTIPLE_COMMUNITIES_CODE)
    }

    /**
     * Launch the password login activity
     */
    fun launchPasswordActivity() {
        val intent = Intent(mView.baseActivity, MultiTenantPasswordLoginAppActivity::class.java)
        intent.putExtra("username", username)
        intent.putExtra("loginType", LoginType.MULTI_TENANT_PASSWORD_ONE_COMMUNITY.toString())
        mView.baseActivity.startActivityForResult(intent, MULTIPLE_COMMUNITIES_CODE)
    }

    /**
     * Returns true if the view should launch the password activity
     *
     * @return      true if the presenter has a username to launch the activity
     */
    fun isLaunchingPasswordActivity(): Boolean {
        return username != null
    }

    /**
     * Finishes the activity with a successful result when a launched activity succeeded
     *
     * @param requestCode   request code
     * @param resultCode    result code
     * @param data          intent
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other code or result leaves this screen open so the user can choose another
        // community.
        if ((requestCode == MULTIPLE_COMMUNITIES_CODE || requestCode == LoginPresenter.CHECK_EMAIL_CODE) &&
                resultCode == Activity.RESULT_OK) {
            mView.baseActivity.setResult(Activity.RESULT_OK)
            mView.baseActivity.finish()
        }
    }
}
