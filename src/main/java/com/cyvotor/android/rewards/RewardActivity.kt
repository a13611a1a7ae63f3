/*
 * Displays one reward as a presenter's passive view. The presenter is created with this activity
 * and runs its onCreate after the layout is set. Each overridden setter writes one text or one
 * visibility on the reward screen. A redeem tap is relayed to the presenter, and the two
 * redemption outcomes end either in a success toast or in the base activity's error path. The
 * image is not set here; the image view is handed out so the image can be loaded into it
 * elsewhere.
 */
package com.cyvotor.android.rewards

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.presenter.RewardPresenter
import com.cyvotor.android.rewards.view.RewardView
import com.wang.avi.AVLoadingIndicatorView

/**
 * Screen of one reward: shows it and lets the user redeem it.
 * The views are bound by the committed RewardActivity_ViewBinding.
 */
class RewardActivity : BaseActivity(), RewardView {

    val TAG = "RewardActivity"

    /**
     * These lateinit views have no binding annotation here, and reading one before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var pointsTextView: TextView
    lateinit var rewardDescriptionTextView: TextView
    lateinit var rewardImageView: ImageView
    lateinit var rewardTitleTextView: TextView
    lateinit var rewardValueTextView: TextView
    lateinit var redeemPointsTextView: TextView
    lateinit var lockedLayout: LinearLayout
    lateinit var redeemButton: Button
    lateinit var preRedeemTextView: TextView
    lateinit var redeemStatusTextView: TextView
    lateinit var progressBar: AVLoadingIndicatorView
    lateinit var redemptionListText: TextView

    val mPresenter: RewardPresenter = RewardPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reward_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    /**
     * The view argument is not used; every redeem click is relayed the same way.
     */
    fun redeemButtonClicked(view: View) {
        mPresenter.onRewardRedeemClicked()
    }

    override fun getRewardImage(): ImageView {
        return rewardImageView
    }

    override fun setRewardDescription(description: String) {
        rewardDescriptionTextView.text = description
    }

    override fun setRewardTitle(title: String) {
        rewardTitleTextView.text = title
    }

    override fun setRedeemRewardPoints(points: String) {
        redeemPointsTextView.text = points
    }

    override fun setRewardValue(value: String) {
        rewardValueTextView.text = value
    }

    override fun setShowRedeemPoints(show: Boolean) {
        redeemPointsTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowRedeemButton(show: Boolean) {
        redeemButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setRedeemStatus(status: String) {
        redeemStatusTextView.text = status
    }

    override fun setShowRedeemStatus(show: Boolean) {
        redeemStatusTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowRedemptionText(show: Boolean) {
        redemptionListText.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLockedView(show: Boolean) {
        lockedLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setRedemptionText(text: String) {
        redemptionListText.text = text
    }

    /**
     * Setting the message also makes it visible, and no method here hides it again, so once shown
     * it stays for the life of the screen.
     */
    override fun setPreRedeemMessage(message: String) {
        preRedeemTextView.text = message
        preRedeemTextView.visibility = View.VISIBLE
    }

    /**
     * Alpha only changes how the button looks; whether taps work is set separately through
     * setEnableRedeemButton.
     */
    override fun setRedeemButtonAlpha(alpha: Float) {
        redeemButton.alpha = alpha
    }

    override fun setEnableRedeemButton(enable: Boolean) {
        redeemButton.isEnabled = enable
    }

    override fun setShowProgressBar(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Success shows only a long toast; the screen stays open and its views are not changed here.
     */
    override fun onRewardRedeemed() {
        Toast.makeText(this, getString(R.string.reward_redeemed), Toast.LENGTH_LONG).show()
    }

    /**
     * Failure reuses the base activity's onApiError with the generic message rather than a
     * reward-specific one.
     */
    override fun onRewardNotRedeemed() {
        onApiError(getString(R.string.something_went_wrong))
    }
}
