/*
 * Shows a list of announcements driven by a presenter. When the view is created, the fragment
 * inflates and binds its layout, attaches an adapter, starts the presenter, and posts a
 * home-view-changed event on the bus. The presenter then calls back through the view methods to
 * fill the list, toggle the progress and empty-state views, and style the toolbar title.
 */
package com.cyvotor.android.annoucments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.cyvotor.android.annoucments.presenter.AnnouncementsPresenter
import com.cyvotor.android.annoucments.view.AnnouncementsView
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.events.HomeViewChangedEvent
import com.cyvotor.android.helper.ActivitiesHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.home.adapter.ActivitiesAdapter
import com.fuelcycle.imoinsights.R
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.textColor

class AnnouncementsFragment : BaseFragment(), AnnouncementsView {

    @BindView(R.id.list)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView
    @BindView(R.id.toolbarTitleText)
    lateinit var toolbarTitleText: TextView
    @BindView(R.id.no_announcements_textview)
    lateinit var noAnnouncementsText: TextView
    var mAdapter: ActivitiesAdapter? = null

    /**
     * Created along with the fragment, before any view is bound, so the presenter must not call
     * the view methods until onCreateView has run bindView.
     */
    var mPresenter: AnnouncementsPresenter = AnnouncementsPresenter(this)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(com.cyvotor.android.library.R.layout.fragment_announcement, container, false)
        bindView(view)
        // Throws if the fragment is not attached to an activity.
        mAdapter = ActivitiesAdapter(activity!!)
        recyclerView.adapter = mAdapter
        // Started only after the adapter is assigned, because setContents does nothing while
        // mAdapter is null.
        mPresenter.onCreate()
        BusProvider.post(HomeViewChangedEvent())
        return view
    }

    override fun setContents(contents: ArrayList<Content>) {
        // Incoming contents are dropped without error when no adapter exists yet.
        mAdapter?.let {
            val list = ActivitiesHelper.convertContentsToContentModules(contents)
            // Throws if the helper returns null for the converted list.
            it.setData(list!!, false)
        }
    }

    override fun setShowProgress(show: Boolean) {
        // GONE also frees the view's layout space, unlike INVISIBLE.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setTextTitle(text: String) {
        toolbarTitleText.text = text
    }

    override fun setTextColor(color: Int) {
        toolbarTitleText.textColor = color
    }

    override fun setShowNoAnnouncmentsView(show: Boolean) {
        noAnnouncementsText.visibility = if (show) View.VISIBLE else View.GONE
    }

}
