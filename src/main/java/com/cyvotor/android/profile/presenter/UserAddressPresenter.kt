/*
 * Runs a screen where the user edits a shipping name and address. On creation it adds a save
 * button to the action bar, fetches the stored reward user info to prefill the view, and logs an
 * analytics event. Tapping save disables the button, copies the view's fields into a
 * RewardUserInfo, checks the required fields and posts them. All form state lives in the view,
 * which the presenter reads and writes through its properties.
 */
package com.cyvotor.android.profile.presenter

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.RewardUserInfo
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RewardUserInfoHelper
import com.cyvotor.android.helper.notNullOrEmpty
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.view.UserAddressView

class UserAddressPresenter(view: UserAddressView) : BasePresenter(view) {

    val TAG = "UserAddressPresenter"
    /**
     * Keeps the same view instance as BasePresenter, typed as UserAddressView so its form fields
     * can be reached.
     */
    var mView: UserAddressView = view

    /**
     * API errors and read-only access do nothing here; each request handles its own failures in
     * its subscribe callbacks.
     */
    override fun onApiError(error: String) { }
    override fun onReadOnlyAccess() { }

    override fun onCreateChild(savedInstance: Bundle?) {
        setRightActionBarTitle(mView.baseActivity.getString(R.string.add_post_to_forum_save_text))
        // Disabling the button first stops a second tap from sending a duplicate request; every
        // save path later turns it back on.
        setRightActionBarTitleOnClickListener(
                View.OnClickListener {
                    // disable the save button
                    setEnableRightActionBarButton(false)
                    // create and populate a RewardUserInfo object based on the user entries
                    val rewardUserInfo = RewardUserInfo()
                    rewardUserInfo.firstName = mView.firstName
                    rewardUserInfo.lastName = mView.lastName
                    rewardUserInfo.addressLine1 = mView.addressLine1
                    rewardUserInfo.addressLine2 = mView.addressLine2
                    rewardUserInfo.city = mView.city
                    rewardUserInfo.state = mView.state
                    rewardUserInfo.zip = mView.zip
                    rewardUserInfo.email = mView.email
                    saveUserAddress(rewardUserInfo)
                })
        loadAddress()
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.UPDATE_SHIPPING_VIEW))
    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.getString(R.string.add_shipping_address)
    }

    private fun loadAddress() {
        // Hides the form behind a spinner until the response arrives; the success branch reverses
        // both flags.
        mView.showAddressLayout = false
        mView.showProgressBar = true

        // On failure, doOnError hides the spinner and shows a toast, then the error reaches
        // subscribe's second callback, which prints it. The form stays hidden.
        FuelCycleApi.run { FuelCycleApi.endpoints.getRewardUserInfo() }.doOnError {
            mView.showProgressBar = false
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
        }.subscribe (
            { response ->
                Logger.i(TAG, String.format("RewardUserInfo: %s", RewardUserInfoHelper.isAddressSet(response.data!!)))
                // Each field goes through notNullOrEmpty before being written to the view, so a
                // view field keeps its current value wherever that block does not run.
                response.data.firstName.notNullOrEmpty {
                    mView.firstName = response.data.firstName!!
                }
                response.data.lastName.notNullOrEmpty {
                    mView.lastName = response.data.lastName!!
                }
                response.data.email.notNullOrEmpty {
                    mView.emailAddress = response.data.email!!
                }
                response.data.addressLine1.notNullOrEmpty {
                    mView.address1 = response.data.addressLine1!!
                }
                response.data.addressLine2.notNullOrEmpty {
                    mView.address2 = response.data.addressLine2!!
                }
                response.data.city.notNullOrEmpty {
                    mView.city = response.data.city!!
                }
                response.data.state.notNullOrEmpty {
                    mView.state = response.data.state!!
                }
                response.data.zip.notNullOrEmpty {
                    mView.zipCode = response.data.zip!!
                }
                // The form is shown only after every field has been written.
                mView.showAddressLayout = true
                mView.showProgressBar = false
            },
            Throwable::printStackTrace
        )
    }

    private fun entriesAreValid(): Boolean {
        return if (mView.addressLine1.trim().isNotEmpty()
                && mView.city.trim().isNotEmpty()
                && mView.state.trim().isNotEmpty()
                && mView.firstName.trim().isNotEmpty()
                && mView.lastName.trim().isNotEmpty()
                && mView.zip.trim().isNotEmpty())
            true
        else {
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.shipping_address_entries_empty), Toast.LENGTH_LONG).show()
            false
        }
    }

    private fun saveUserAddress(rewardUserInfo: RewardUserInfo) {
        // On failed validation the button is re-enabled so the user can correct the entries and
        // save again.
        if (entriesAreValid()) {
            Toast.makeText(mView.baseActivity, "Saving...", Toast.LENGTH_LONG).show()
            FuelCycleApi.endpoints.run {
                FuelCycleApi.endpoints.saveRewardUserInfo(rewardUserInfo.email, rewardUserInfo.firstName, rewardUserInfo.lastName, rewardUserInfo.addressLine1, rewardUserInfo.addressLine2, rewardUserInfo.city, rewardUserInfo.state, rewardUserInfo.zip).subscribe({ response ->
                    Logger.i(TAG, String.format("UserInfo: %s", response.data?.state))
                    // A response flagged as an error leaves the screen open with no message. Any
                    // other response closes the activity.
                    if (!response.error) {
                        mView.baseActivity.finish()
                    }
                    // The button is re-enabled on the UI thread after every response, including
                    // one that has just closed the activity.
                    mView.baseActivity.runOnUiThread { setEnableRightActionBarButton(true) }
                }, {
                    it.printStackTrace()
                    // The error path also re-enables the button and shows the generic failure
                    // toast on the UI thread.
                    mView.baseActivity.runOnUiThread {
                        setEnableRightActionBarButton(true)
                        Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                })
            }
        } else
            setEnableRightActionBarButton(true)
    }

}
