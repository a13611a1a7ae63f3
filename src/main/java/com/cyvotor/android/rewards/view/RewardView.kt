/*
 * Declares what the reward screen's presenter can do to its screen: set texts, toggle
 * visibilities, style the redeem button, and receive the two redemption outcomes.
 */
package com.cyvotor.android.rewards.view

import android.widget.ImageView

import com.cyvotor.android.base.view.BaseView

interface RewardView : BaseView {
    /**
     * Hands out the image view itself, so the caller loads the reward image into it.
     */
    fun getRewardImage(): ImageView

    fun setRewardDescription(description: String)

    fun setRewardTitle(title: String)

    fun setRedeemRewardPoints(points: String)

    fun setRewardValue(value: String)

    fun setShowRedeemPoints(show: Boolean)

    fun setShowRedeemButton(show: Boolean)

    fun setRedeemStatus(status: String)

    fun setShowRedeemStatus(show: Boolean)

    fun setShowRedemptionText(show: Boolean)

    fun setShowLockedView(show: Boolean)

    fun setRedemptionText(text: String)

    fun setPreRedeemMessage(message: String)

    fun setRedeemButtonAlpha(alpha: Float)

    fun setEnableRedeemButton(enable: Boolean)

    fun setShowProgressBar(show: Boolean)

    fun onRewardRedeemed()

    fun onRewardNotRedeemed()
}
