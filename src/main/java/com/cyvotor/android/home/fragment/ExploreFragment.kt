/*
 * Shows a tabbed explore screen whose pages come from a topics adapter filled by a presenter that
 * reports back through the ContentFragmentView callbacks. onCreateView binds the widgets, creates
 * the adapter, starts the presenter and joins the event bus. When topics arrive, the pager gets
 * the adapter, the tab strip is tied to the pager, and each page selection is logged as a category
 * change. Bus registration in onCreateView is paired with unregistration in onDestroy.
 */
package com.cyvotor.android.home.fragment

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import butterknife.BindView

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.model.HomeDataBean
import com.cyvotor.android.api.model.Topic
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.events.HomeViewChangedEvent
import com.cyvotor.android.events.LoadingContentEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.adapter.CategoriesAdapter
import com.cyvotor.android.home.presenter.ExploreFragmentPresenter
import com.cyvotor.android.home.view.ContentFragmentView
import com.fuelcycle.imoinsights.R
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

class ExploreFragment : BaseFragment(), ContentFragmentView {

    var TAG: String = "ContentFragment"
    var mCategoriesAdapter: CategoriesAdapter? = null
    /**
     * Built when the fragment is constructed, with this fragment as its view, so it exists before
     * onCreateView calls onCreate.
     */
    var mPresenter: ExploreFragmentPresenter = ExploreFragmentPresenter(this)


    lateinit var toolBarProgressBar: AVLoadingIndicatorView

    lateinit var progressBar: AVLoadingIndicatorView

    lateinit var smartTabLayout: SmartTabLayout

    lateinit var viewPager: ViewPager

    lateinit var homeUpperLogo: ImageView

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater?.inflate(com.cyvotor.android.library.R.layout.fragment_explore, container, false)
                ?: throw NullPointerException()

        // Assigns the lateinit widget fields; any callback that touches them before this line
        // would throw.
        bindView(view)

        // Throws if the fragment is not attached to an activity.
        mCategoriesAdapter = CategoriesAdapter(activity!!)

        mPresenter.onCreate()
        // Registering before the post lets this fragment's subscribers receive events from now
        // until onDestroy.
        BusProvider.register(this)

        BusProvider.post(HomeViewChangedEvent())

        return view
    }


    override fun onTopicsLoaded(contentCategories: ArrayList<Topic>) {
        mCategoriesAdapter?.setTopicsList(contentCategories)
        // The adapter is given to the pager only once topics exist, so the pager stays empty until
        // then.
        viewPager.adapter = mCategoriesAdapter

        smartTabLayout.setViewPager(viewPager)
        smartTabLayout.setOnTabClickListener { position ->
            Logger.i(TAG, String.format("Position clicked: %s", position))
            viewPager.setCurrentItem(position)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Looks up the topic at the selected index in allTopics; for the third tab, position 2
            // is logged with allTopics[2].name, and a null adapter or name throws.
            override fun onPageSelected(position: Int) {
                FCApp.analyticsManager?.logEvent(EventDetails(EventName.CHANGED_CATEGORY)
                        .withProperties(EventProperty.getChangedCategoryProperties(mCategoriesAdapter?.allTopics!![position].name!!,
                                position)))
            }
        })
    }

    override fun clearTopics() {
        // Empties the adapter's list in place; does nothing while the adapter is null.
        mCategoriesAdapter?.topics?.clear()
    }

    override fun onHomeContentLoaded(homeContent: HomeDataBean) {

    }

    override fun getTopics(): List<Topic> {
        // Returns a fresh empty list before onCreateView has built the adapter, otherwise the
        // adapter's own list.
        return if (mCategoriesAdapter == null) ArrayList() else mCategoriesAdapter?.topics!!
    }

    override fun addTopic(topic: Topic) {
        mCategoriesAdapter?.addTopic(topic)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(this)
    }

    override fun setShowLoading(show: Boolean) {
        // GONE also frees the spinner's layout space.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getHomeLogo(): ImageView {
        return homeUpperLogo;
    }


    /**
     * EVENTS
     */

    @Subscribe
    fun onLoadingContentEvent(event: LoadingContentEvent) {
        // Drives the toolbar spinner from bus events, separately from progressBar, which the
        // presenter sets through setShowLoading.
        toolBarProgressBar.visibility = if (event.isLoading) View.VISIBLE else View.GONE
    }
}
