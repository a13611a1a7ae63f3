/*
 * Drives a rewards screen that shows redeemed rewards. On creation it hides the points balance,
 * sets the empty-state text and requests reward history from FuelCycleApi. Failures show a toast,
 * and a null or empty list switches to the empty view. Otherwise the items and points go to the
 * view and an analytics event is logged. The loading indicator is turned on before the request and
 * off on each of these outcomes.
 */
package com.cyvotor.android.rewards.presenter

import android.os.Bundle
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.view.RewardsView

class RedeemedRewardsPresenter(view: RewardsView) {
    val TAG = "RewardsPresenter"
    var mView = view

    fun onCreate(savedInstance: Bundle?) {
        mView.setShowAvailablePoints(false)
        mView.setEmptyViewText(mView.parentActivity.getString(R.string.no_redeemed_rewards))
        loadRewards()
    }

    private fun loadRewards() {
        mView.setShowLoading(true)
        FuelCycleApi.run { FuelCycleApi.endpoints.getRewardHistory() }
                .doOnError {
                    mView.setShowLoading(false)
                    Toast.makeText(mView.parentActivity, mView.parentActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
                .filter {
                    // A null data or items field is treated the same as an empty list.
                    val rewards = it.data?.items
                    if (rewards == null || rewards.isEmpty()) {
                        setShowRewardEmpty(true)
                        mView.setShowLoading(false)
                        return@filter false
                    }
                    return@filter true
                }
                .subscribe ({
                    // The filter above lets only non-null, non-empty lists through, so these
                    // assertions and rewards[0] below hold.
                    val response = it.data!!
                    val rewards = response.items!!

                    Logger.i(TAG, String.format("available: %s", rewards[0].availability))
                    mView.onRewardsLoaded(rewards, response.availablePoints)
                    mView.setShowLoading(false)

                    // log event
                    FCApp.analyticsManager?.logEvent(EventDetails(EventName.LOADED_REDEEMED_REWARDS)
                        .withProperties(EventProperty.getRewardsProperties(rewards.size)))
                }, {
                    // The toast was already shown in doOnError; passing this consumer means RxJava
                    // does not raise an unhandled-error exception.
                    it.printStackTrace()
                })
    }

    /**
     * The empty view and the rewards view are always set to opposite visibility, so only one of
     * them is shown.
     */
    private fun setShowRewardEmpty(show: Boolean) {
        mView.setShowRewardEmptyView(show)
        mView.setShowRewardView(!show)
    }
}
