/*
 * Shows a list of footer pages as tappable text rows and opens each page according to its type.
 * setContent filters the incoming pages into mContent and refreshes the list. onBindViewHolder
 * sets each row's title, stores the page in the row's tag and attaches a click listener that reads
 * the tag to choose how to show the page. The activity passed in is used both to inflate rows and
 * to open pages.
 */
package com.cyvotor.android.profile.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyvotor.android.api.model.FooterPageBean
import com.cyvotor.android.api.model.FooterPageType
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R

class AdditionalSettingsAdapter(activity: Activity) : RecyclerView.Adapter<AdditionalSettingsAdapter.ViewHolder>() {

    /**
     * setContent appends to this list without clearing it, so each call adds to the pages left by
     * earlier calls.
     */
    var mContent = ArrayList<FooterPageBean>()
    var mActivity : Activity = activity

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var itemTextView: TextView = itemView.findViewById<TextView>(R.id.itemTextView)
        var view: View = itemView
    }

    fun setContent(content: ArrayList<FooterPageBean>) {
        // Only page types that can be opened from this list are kept
        content
                .filter { it.type == FooterPageType.EXTERNAL || it.type == FooterPageType.OVERLAY || it.type == FooterPageType.INTERNAL }
                .forEach { mContent.add(it) }
        // A full refresh lets getItemCount and the bound rows reflect the new size.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.additional_settings_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mContent.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val footerPageBean = mContent[position]
        holder?.itemTextView?.text = footerPageBean.title
        // The click handler reads the bound page back from this tag.
        holder?.view?.tag = footerPageBean
        holder?.view?.setOnClickListener(
                object: View.OnClickListener {
                    override fun onClick(view: View) {
                        val type: FooterPageType? = (view.tag as FooterPageBean).type
                        // A page with a null type opens nothing when tapped.
                        type?.let {
                            when (it) {
                                FooterPageType.EXTERNAL -> WebViewHelper.showLightWebsite(mActivity, it, footerPageBean.url)
                                // INTERNAL urls go through URLHelper.constructUrlFromBaseUrl
                                // before display, while EXTERNAL urls are passed on as given.
                                FooterPageType.INTERNAL -> WebViewHelper.showLightWebsite(mActivity, it, URLHelper.constructUrlFromBaseUrl(footerPageBean.url))
                                // OVERLAY pages are shown from their content field, not from their
                                // url.
                                FooterPageType.OVERLAY -> WebViewHelper.showEmbedView(mActivity, footerPageBean.content)
                            }
                        }
                    }
                }
        )

    }
}
