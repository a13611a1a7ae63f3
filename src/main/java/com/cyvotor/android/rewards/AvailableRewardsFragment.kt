/*
 * Shows the available rewards in a grid, acting as the RewardsView for an
 * AvailableRewardsPresenter. The presenter calls the setShow and set methods to switch the
 * loading, empty and content views, and passes loaded rewards and points to onRewardsLoaded, which
 * forwards them to a RewardsAdapter. onCreateView looks up every child view, binds, starts the
 * presenter with the saved state and then creates the adapter. onRewardsLoaded therefore depends
 * on mRewardsAdapter, which is only assigned after mPresenter.onCreate returns. The fragment
 * registers with BusProvider when its view is created and unregisters in onDestroy.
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

import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.adapter.RewardsAdapter
import com.cyvotor.android.rewards.presenter.AvailableRewardsPresenter
import com.cyvotor.android.rewards.view.RewardsView
import com.cyvotor.android.view.InnerGridView
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

/**
 * Fragment for the available rewards screen
 */
class AvailableRewardsFragment : BaseFragment(), RewardsView {
    /**
     * These stay null until onCreateView assigns them, and the setters use safe calls, so a
     * presenter callback made before then changes nothing.
     */
    var rewardsLayout: RelativeLayout? = null
    var progressBar: AVLoadingIndicatorView? = null
    var emptyRewardsTextView: TextView? = null
    var availablePointsTextView: TextView? = null
    var rewardsGridView: InnerGridView? = null
    var scrollView: NestedScrollView? = null

    /**
     * Built along with the fragment, with this fragment as its view, so it exists before
     * onCreateView runs.
     */
    private val mPresenter = AvailableRewardsPresenter(this)
    private lateinit var mRewardsAdapter: RewardsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater!!.inflate(R.layout.fragment_available_rewards, container, false)

        // Each lookup ends in !!, so a layout that lacks one of these ids throws here instead of
        // storing null.
        progressBar = (view.findViewById<View>(R.id.progressBar) as AVLoadingIndicatorView?)!!
        emptyRewardsTextView = (view.findViewById<View>(R.id.emptyRewardsTextView) as TextView?)!!
        rewardsLayout = (view.findViewById<View>(R.id.rewardsLayout) as RelativeLayout?)!!
        scrollView = (view.findViewById<View>(R.id.scrollView) as NestedScrollView?)!!
        availablePointsTextView = (view.findViewById<View>(R.id.availablePointsTextView) as TextView?)!!
        rewardsGridView = (view.findViewById<View>(R.id.rewardsGridView) as InnerGridView?)!!

        bindView(view)
        mPresenter.onCreate(savedInstanceState)
        // The false flag selects the adapter's mode for this screen; RedeemedRewardsFragment
        // passes true.
        mRewardsAdapter = RewardsAdapter(activity!!, false)
        rewardsGridView?.setAdapter(mRewardsAdapter)

        BusProvider.register(this)

        return view
    }

    override fun setAvailablePoints(content: Spannable) {
        availablePointsTextView?.text = content
    }

    override fun onRewardsLoaded(rewards: ArrayList<Reward>, availablePoints: Int) {
        mRewardsAdapter.setRewards(rewards, availablePoints)
    }

    /**
     * Does nothing, so presenter requests to scroll to the top have no effect on this screen.
     */
    override fun scrollViewToTop() {

    }

    override fun getParentActivity(): Activity {
        return activity!!
    }

    override fun setShowRewardView(show: Boolean) {
        // The flag is inverted: setShowRewardView(true) sets the layout to GONE, and false makes
        // it VISIBLE.
        rewardsLayout?.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun setShowRewardEmptyView(show: Boolean) {
        emptyRewardsTextView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLoading(show: Boolean) {
        progressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowAvailablePoints(show: Boolean) {
        availablePointsTextView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEmptyViewText(text: String) {
        emptyRewardsTextView?.text = text
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreateView.
        BusProvider.unregister(this)
    }

}
