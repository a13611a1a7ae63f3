/*
 * Hosts the rewards screen: it inflates and binds the layout, passes the saved state to the
 * presenter, then attaches a pager adapter to the tab strip and logs an analytics event when a tab
 * is clicked. The presenter is created with the fragment and reaches back through the view
 * interface for the activity, pager, toolbar and title text view. The fragment posts a home-view
 * change on the bus, then registers itself so redeemed-reward events reach the presenter, and it
 * unregisters in onDestroy.
 */
package com.cyvotor.android.rewards

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.events.HomeViewChangedEvent
import com.cyvotor.android.events.RedeemedRewardEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.rewards.adapter.RewardsPagerAdapter
import com.cyvotor.android.rewards.presenter.RewardsFragmentPresenter
import com.cyvotor.android.rewards.view.RewardsFragmentView
import com.fuelcycle.imoinsights.R
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.squareup.otto.Subscribe

class RewardsFragment : BaseFragment(), RewardsFragmentView {

    @BindView(R.id.viewpagertab)
    lateinit var smartTabLayout: SmartTabLayout

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.toolbarTitleText)
    lateinit var toolbarTitleText: TextView

    @BindView(R.id.pager)
    lateinit var viewPager: ViewPager

    lateinit var pagerAdapter: RewardsPagerAdapter

    var TAG = "HomeFragment"

    var mPresenter: RewardsFragmentPresenter

    init {
        // The presenter is created when the fragment is constructed, before any view is bound, so
        // its view getters only have something to return after onCreateView binds the layout.
        mPresenter = RewardsFragmentPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater?.inflate(com.cyvotor.android.library.R.layout.fragment_rewards, container, false)!!
        // This fills the @BindView fields. They are lateinit, so reading any of them before this
        // call throws.
        bindView(view)
        mPresenter.onCreate(savedInstanceState)

        // childFragmentManager nests the tab pages under this fragment rather than under the
        // activity.
        pagerAdapter = RewardsPagerAdapter(activity as Activity, childFragmentManager)
        viewPager.adapter = pagerAdapter
        // The tab strip builds its tabs from the pager's adapter, so the adapter has to be
        // assigned first.
        smartTabLayout.setViewPager(viewPager)
        smartTabLayout.setOnTabClickListener { pos ->
            when (pos) {
                0 -> FCApp.analyticsManager?.logEvent(EventDetails(EventName.AVAILABLE_REWARDS_VIEW))
                1 -> FCApp.analyticsManager?.logEvent(EventDetails(EventName.REDEEMED_REWARDS_VIEW))
            }
        }

        BusProvider.post(HomeViewChangedEvent())
        BusProvider.register(this)
        return view
    }

    override fun getParentActivity(): Activity {
        return activity as Activity
    }

    override fun getRewardViewPager(): ViewPager {
        return viewPager
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(this)
    }

    override fun getRewardsToolbar(): Toolbar {
        return toolbar
    }

    override fun setTextTitle(text: String){
        toolbarTitleText.text=text
    }

    override fun setTextColor(color: Int){
        toolbarTitleText.setTextColor(color)
    }

    /**
     * Otto delivers this only while the fragment is registered, which is from onCreateView until
     * onDestroy.
     */
    @Subscribe
    fun onRedeemedRewardEvent(event: RedeemedRewardEvent) {
        mPresenter.onRedeemedRewardEvent()
    }
}
