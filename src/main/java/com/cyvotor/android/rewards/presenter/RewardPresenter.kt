/*
 * Drives the detail screen for a single reward. onCreateChild decodes a JSON-encoded reward and
 * the user's point balance from the bundle, fills the view's texts and image, and puts the screen
 * into one of three states: redeemed status, locked, or redeemable. A tap on the redeem button
 * goes to onRewardRedeemClicked, which first fetches the user's reward info. If no address is set
 * it opens the address screen; otherwise it calls redeemReward. On success the activity's result
 * is set, the activity finishes, a bus event is posted and an analytics event is logged.
 */
package com.cyvotor.android.rewards.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.RedeemedRewardsBean
import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.api.model.RewardAvailability
import com.cyvotor.android.api.model.RewardStatus
import com.cyvotor.android.api.model.RewardUserInfo
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.RedeemedRewardEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RewardUserInfoHelper
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.UserAddressActivity
import com.cyvotor.android.rewards.view.RewardView
import com.google.gson.GsonBuilder

import rx.functions.Action1

class RewardPresenter(view: RewardView): BasePresenter(view) {

    val TAG: String = "RewardPresenter"

    /**
     * Assigned only in onCreateChild, so that method must run before onRewardRedeemClicked,
     * because redeemReward and the analytics call read it.
     */
    private lateinit var reward: Reward
    private var mView: RewardView = view
    private var title: String = ""

    /**
     * The user's balance from the bundle; it is compared against the reward's redemptionValue to
     * decide whether redeeming is allowed.
     */
    private var availablePoints: Int = 0

    override fun onCreateChild(savedInstance: Bundle?) {
        // The "reward" key is required: a null bundle or a missing string throws here through the
        // non-null assertion.
        val rewardJson = savedInstance?.getString("reward")!!
        availablePoints = savedInstance!!.getInt("availablePoints")

        val gson = GsonBuilder().create()
        reward = gson.fromJson(rewardJson, Reward::class.java)

        // The title shows the balance inserted into the available_points format string;
        // getActionBarTitle returns this same value.
        title = java.lang.String.format(mView.getBaseActivity().getString(R.string.available_points), availablePoints)

        setActionBarTitle(title)

        if (reward != null) {
            if (reward.description != null) {
                mView.setRewardDescription(reward.description!!)
            }
            if (reward.title != null) {
                mView.setRewardTitle(reward.title!!)
            }

            val redeemPointsText: String = java.lang.String.format(mView.getBaseActivity().
                    getString(R.string.redeem_required_points), reward.redemptionValue)
            mView.setRedeemRewardPoints(redeemPointsText)

            val rewardValue: String = java.lang.String.format(mView.getBaseActivity().getString(R.string.reward_redemption_value),
                    reward.currencySign, reward.currencyValue)
            mView.setRewardValue(rewardValue)

            val imageUrl = reward.thumbUrl
            // thumbUrl must be non-null; loadRewardImage chooses how the image is loaded.
            loadRewardImage(imageUrl!!)

            if (isRewardRedeemed(reward)) {
                mView.setShowRedeemPoints(false)
                mView.setShowRedeemButton(false)
                mView.setRedeemStatus(getRewardStatus(reward.redemptionStatus!!))
            }

            // The redemption text starts hidden and is shown only when the reward carries a list
            // of redemption dates.
            mView.setShowRedemptionText(false)
            if (reward.redemptionDates != null) {
                val dates = reward.redemptionDates!!
                setRewardsRedemptionDates(dates)
                mView.setShowRedemptionText(true)
            }

            // When redeemed, the points and button are hidden and the status label is shown.
            // Otherwise a locked reward shows the locked view without the button. An unlocked
            // reward that costs more than the balance keeps its button but disabled, for example
            // redemptionValue 500 against 300 available points.
            if (isRewardRedeemed(reward)) {
                mView.setShowRedeemPoints(false)
                mView.setShowRedeemButton(false)
                mView.setShowRedeemStatus(true)
                mView.setRedeemStatus(getRewardStatus(reward.redemptionStatus!!))
            }
            else {
                val shouldShowLockedView = reward.availability == RewardAvailability.locked
                mView.setShowLockedView(shouldShowLockedView)
                mView.setShowRedeemButton(!shouldShowLockedView)
                if (!shouldShowLockedView) {
                    if (reward.redemptionValue > availablePoints) {
                        onNoEnoughPointsToRedeem()
                    }
                }
            }
        }
    }

    override fun getActionBarTitle(): String? {
        return title
    }

    /**
     * A null or AUTHORIZED status counts as not redeemed, so the reward keeps its redeem controls.
     */
    private fun isRewardRedeemed(reward: Reward) = reward.redemptionStatus != null && reward.redemptionStatus != RewardStatus.AUTHORIZED

    /**
     * Each date string is parsed with toLong, so a non-numeric entry throws. Each is formatted,
     * prefixed with "-" and followed by a newline, and the last newline is trimmed, so two dates
     * give "-A\n-B". An empty list inserts an empty string.
     */
    private fun setRewardsRedemptionDates(dates: ArrayList<String>) {
        var datesStringBuilder = StringBuilder()
        for (date in dates) {
            datesStringBuilder.append("-" + DateHelper.getFormattedBirthDate(date.toLong()))
            datesStringBuilder.append("\n")
        }
        if (datesStringBuilder.isNotEmpty()) {
            datesStringBuilder = datesStringBuilder.deleteCharAt(datesStringBuilder.length - 1)
        }
        mView.setRedemptionText(java.lang.String.format(mView.getBaseActivity().getString(R.string.you_redeemed_this_reward), datesStringBuilder))
    }

    /**
     * Any status not listed here, AUTHORIZED included, maps to the unknown text.
     */
    private fun getRewardStatus(rewardStatus: RewardStatus): String {
        when (rewardStatus) {
            RewardStatus.INITIATED -> return mView.getBaseActivity().getString(R.string.redeemed_reward_initiated)
            RewardStatus.IN_PROGRESS -> return mView.getBaseActivity().getString(R.string.redeemed_reward_in_progress)
            RewardStatus.COMPLETED -> return mView.getBaseActivity().getString(R.string.redeemed_reward_completed)
            RewardStatus.FAILED -> return mView.getBaseActivity().getString(R.string.redeemed_reward_failed)
            else -> return mView.getBaseActivity().getString(R.string.redeemed_reward_unknown)
        }
    }

    override fun onReadOnlyAccess() {
    }

    override fun onApiError(error: String) {
    }

    /**
     * Runs asynchronously. When the address is missing it only opens UserAddressActivity and does
     * not redeem, so the user must tap again afterwards. A failed request is only printed.
     */
    private fun showAddressViewIfNeeded() {
        FuelCycleApi.run { FuelCycleApi.endpoints.getRewardUserInfo() }
                .subscribe(Action1<ApiResponse<RewardUserInfo>> { 
                    Logger.i(TAG, String.format("isAddressSet: %s", RewardUserInfoHelper.isAddressSet(it.data!!)))
                    if (!RewardUserInfoHelper.isAddressSet(it.data)) {
                        val intent = Intent(mView.getBaseActivity(), UserAddressActivity::class.java)
                        mView.getBaseActivity().startActivity(intent)
                    } else {
                        redeemReward() 
                    }
                }, { it.printStackTrace() })
    }

    private fun onNoEnoughPointsToRedeem() {
        mView.setPreRedeemMessage(mView.getBaseActivity().getString(R.string.no_enough_points_to_redeem))
        // Dims the button to 70% opacity and disables it, alongside the not-enough-points message.
        mView.setRedeemButtonAlpha(0.7f)
        mView.setEnableRedeemButton(false)
    }

    /**
     * Three cases: a URL containing the configured base URL is loaded through the redirected
     * loader with the third argument false; a string that URLHelper does not accept as a URL uses
     * the same loader with true; any other URL uses plain loadImage.
     */
    private fun loadRewardImage(rewardImageUrl: String) {
        if (rewardImageUrl.contains(ConfigHelper.getBaseUrl())) {
            FCApp.getImageHelper().loadRedirectedImage(rewardImageUrl, mView.getRewardImage(), false, false)
        } else if (!URLHelper.isURL(rewardImageUrl)) {
            FCApp.getImageHelper().loadRedirectedImage(rewardImageUrl, mView.getRewardImage(), true, false)
        } else {
            FCApp.getImageHelper().loadImage(rewardImageUrl, mView.getRewardImage())
        }
    }

    /**
     * The progress bar is shown before the call and cleared in the success, failure and error
     * paths. The response's error flag picks which view callback runs. On success the activity is
     * finished before the analytics event is logged, which still reads the reward field.
     */
    private fun redeemReward() {
        mView.setShowProgressBar(true)
        FuelCycleApi.run { FuelCycleApi.endpoints.redeemReward(reward.id!!) }
                .subscribe(Action1<ApiResponse<RedeemedRewardsBean>> {
                    Logger.i(TAG, String.format("onRewardRedeemClicked error: %s", it.error))
                    if (!it.error) {
                        mView.onRewardRedeemed()
                        finishActivityAfterRedeem()
                        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.REDEEMED_REWARD).withProperties(EventProperty.getRedeemedRewardProperties(reward)))
                    } else {
                        mView.onRewardNotRedeemed()
                    }
                    mView.setShowProgressBar(false)
                }, { mView.setShowProgressBar(false); RuntimeException() })
    }

    /**
     * Reuses the intent that launched the activity as its result, adding "isRedeemed" true with
     * RESULT_OK, then finishes and posts RedeemedRewardEvent on the bus.
     */
    fun finishActivityAfterRedeem() {
        val returnIntent = mView.getBaseActivity().intent
        returnIntent.putExtra("isRedeemed", true)
        mView.getBaseActivity().setResult(Activity.RESULT_OK, returnIntent)
        mView.getBaseActivity().finish()
        BusProvider.post(RedeemedRewardEvent())
    }

    /**
     * Every redeem attempt goes through the address check first.
     */
    fun onRewardRedeemClicked() {
        showAddressViewIfNeeded()
    }
}
