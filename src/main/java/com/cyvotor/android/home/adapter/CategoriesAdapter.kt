/*
 * Shows one pager page per topic, each page holding a vertical list of that topic's content. When
 * a page is built, the presenter is given the topic id together with the page's own list adapter
 * and holder, and it later hands the loaded content back through onListContentLoaded. The topics
 * list sets the page count, order and titles, and is shared with the presenter through
 * getAllTopics.
 */
package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife

import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.api.model.Topic
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.presenter.CategoriesAdapterPresenter
import com.cyvotor.android.home.view.CategoriesAdapterView
import com.cyvotor.android.library.R
import com.wang.avi.AVLoadingIndicatorView

class CategoriesAdapter(activity: Activity) : PagerAdapter(), CategoriesAdapterView {

    var mActivity: Activity = activity
    var mPresenter: CategoriesAdapterPresenter = CategoriesAdapterPresenter(this)
    /**
     * Position indexes this list directly. The shown code only ever appends to it.
     */
    var topics = ArrayList<Topic>()

    /**
     * The layout returned by instantiateItem serves as the page key, so comparing by identity is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mActivity)
        val layout = inflater.inflate(R.layout.activities_list_view, collection, false) as ViewGroup
        val holder = ViewHolder(layout)
        val layoutManager = LinearLayoutManager(mActivity)
        holder.recyclerView.layoutManager = (layoutManager)
        val adapter = ActivitiesAdapter(mActivity)
        holder.recyclerView.adapter = adapter
        // A null topic id throws here. Passing this page's adapter and holder lets the presenter's
        // later callback fill this page and no other.
        mPresenter.onInstantiateItem(topics[position].id!!, adapter, holder, position)
        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // detaching the list's rows unregisters them from the event bus
        (view as View).findViewById<RecyclerView>(R.id.list).adapter = null
        collection.removeView(view)
    }

    override fun getPageTitle(position: Int): CharSequence {
        Logger.i("CategoriesAdapter", String.format("Title: %s", topics[position].name!!))
        // A topic with a null name throws when the pager asks for its title.
        return topics[position].name!!
    }

    override fun getCount(): Int {
        Logger.i("CategoriesAdapter", String.format("size: %s", topics.size))
        return topics.size
    }

    override fun onListContentLoaded(contents: ArrayList<ContentModulesBean>, adapter: ActivitiesAdapter) {
        // Only the page whose adapter was passed to onInstantiateItem is refilled and redrawn.
        adapter.setData(contents, true)
        adapter.notifyDataSetChanged()
    }

    override fun getActivity(): Activity = mActivity

    override fun getAllTopics(): ArrayList<Topic> {
        return topics
    }

    fun addTopic(topic: Topic) {
        topics.add(topic)
        this.notifyDataSetChanged()
    }

    fun setTopicsList(contentCategories: ArrayList<Topic>) {
        Logger.i("CategoriesAdapter", String.format("size: %s", contentCategories.size))
        // This appends rather than replaces, so passing the same list twice doubles every page.
        this.topics.addAll(contentCategories)
        this.notifyDataSetChanged()
    }

    class ViewHolder(view: View) {
        /**
         * If the inflated layout lacks either id, the null lookup fails when assigned to these
         * non-null properties.
         */
        var recyclerView: RecyclerView = view.findViewById(R.id.list)
        var progressBar: AVLoadingIndicatorView = view.findViewById(R.id.progressBar)

        init {
            ButterKnife.bind(this, view)
        }
    }
}
