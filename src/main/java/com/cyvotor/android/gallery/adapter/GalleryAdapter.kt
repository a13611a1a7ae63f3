/*
 * Pager adapter for a gallery of attachments. Page views are built by GalleryAdapterPresenter,
 * which reads the content list, the activity and the posting flag back through the
 * GalleryAdapterView getters. setContent swaps the list and refreshes the pager, and
 * isPostingContent is a public flag that callers set before pages are built.
 */
package com.cyvotor.android.gallery.adapter

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.events.GalleryPageDestroyedEvent
import com.cyvotor.android.gallery.presenter.GalleryAdapterPresenter
import com.cyvotor.android.gallery.view.GalleryAdapterView
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger

class GalleryAdapter(activity: Activity) : PagerAdapter(), GalleryAdapterView {
    var mActivity: Activity = activity
    var isPostingContent: Boolean = false
    /**
     * Pages are keyed by their own view, since instantiateItem returns the view it added.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        return mPresenter.instantiateItem(collection, position)
    }


    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
        // After the view is removed, the destroyed page's position is broadcast on the bus.
        BusProvider.post(GalleryPageDestroyedEvent(position))
    }

    override fun getPageTitle(position: Int): CharSequence {
        return position.toString()
    }

    override fun getCount(): Int {
        var s = String.format("size: %s", mContent.size)
        Logger.i("CategoriesAdapter", s)
        return mContent.size
    }

    override fun getActivity(): Activity {
        return mActivity
    }

    override fun getContent(): ArrayList<Attachment> {
        return mContent
    }

    override fun getPostingContent(): Boolean {
        return isPostingContent
    }

    /**
     * Keeps the given list reference instead of copying it, then makes the pager re-query getCount
     * and its pages.
     */
    fun setContent(content: ArrayList<Attachment>) {
        this.mContent = content
        this.notifyDataSetChanged()
    }

    var mContent: ArrayList<Attachment> = ArrayList<Attachment>()
    var mPresenter: GalleryAdapterPresenter = GalleryAdapterPresenter(this)
    var TAG: String = "GalleryAdapter"
}
