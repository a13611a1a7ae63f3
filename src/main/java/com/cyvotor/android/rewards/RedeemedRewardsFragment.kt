/*
 * Shows the redeemed rewards as the RewardsView for a RedeemedRewardsPresenter and reuses the
 * available-rewards layout. Its view properties are lateinit and annotated with @BindView, and
 * onCreateView calls bindView(view) before the presenter starts, so they must be bound before any
 * callback reads them. Any callback that reaches one of them while it is still unbound throws.
 * Unlike the available-rewards screen, it does not register with BusProvider and never writes the
 * points text.
 */
package com.cyvotor.android.rewards

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView

import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.rewards.adapter.RewardsAdapter
import com.cyvotor.android.rewards.presenter.RedeemedRewardsPresenter
import com.cyvotor.android.rewards.view.RewardsView
import com.cyvotor.android.view.InnerGridView
import com.fuelcycle.imoinsights.R
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

/**
 * Fragment for the redeemed rewards screen
 */
class RedeemedRewardsFragment : BaseFragment(), RewardsView {
    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView
    @BindView(R.id.emptyRewardsTextView)
    lateinit var emptyRewardsTextView: TextView
    @BindView(R.id.rewardsLayout)
    lateinit var rewardsLayout: RelativeLayout
    /**
     * This id comes from com.daasuu.cat.R, while the other ids come from
     * com.fuelcycle.imoinsights.R, so the inflated layout has to contain a view with this id.
     */
    @BindView(com.daasuu.cat.R.id.scrollView)
    lateinit var scrollView: NestedScrollView
    @BindView(R.id.availablePointsTextView)
    lateinit var availablePointsTextView: TextView
    @BindView(R.id.rewardsGridView)
    lateinit var rewardsGridView: InnerGridView

    private val mPresenter = RedeemedRewardsPresenter(this)
    private lateinit var mRewardsAdapter: RewardsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflates the same fragment_available_rewards layout from the library's R as the
        // available screen does.
        val view = inflater!!.inflate(com.cyvotor.android.library.R.layout.fragment_available_rewards, container, false)
        bindView(view)
        mPresenter.onCreate(savedInstanceState)
        // The true flag puts the adapter in redeemed mode, compared with false on the available
        // screen.
        mRewardsAdapter = RewardsAdapter(activity!!, true)
        rewardsGridView.setAdapter(mRewardsAdapter)

        return view
    }

    /**
     * Does nothing, so points content sent by the presenter is dropped here.
     */
    override fun setAvailablePoints(content: Spannable) {

    }

    override fun onRewardsLoaded(rewards: ArrayList<Reward>, availablePoints: Int) {
        mRewardsAdapter.setRewards(rewards, availablePoints)
    }

    override fun scrollViewToTop() {

    }

    override fun getParentActivity(): Activity {
        return activity!!
    }

    override fun setShowRewardView(show: Boolean) {
        // The flag is inverted: show=true sets GONE and show=false sets VISIBLE.
        rewardsLayout.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun setShowRewardEmptyView(show: Boolean) {
        emptyRewardsTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowAvailablePoints(show: Boolean) {
        availablePointsTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEmptyViewText(text: String) {
        emptyRewardsTextView.text = text
    }

}
