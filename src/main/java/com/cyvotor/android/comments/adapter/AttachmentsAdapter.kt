/*
 * Shows attachment images in a RecyclerView by handing view creation and binding to an
 * AttachmentsAdapterPresenter. The presenter reads the attachment list and the activity back
 * through the AttachmentsAdapterView properties. setData appends attachments and refreshes the
 * list, while clearData empties it.
 */
package com.cyvotor.android.comments.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.comments.presenter.AttachmentsAdapterPresenter
import com.cyvotor.android.comments.view.AttachmentsAdapterView

class AttachmentsAdapter(activity : Activity) : RecyclerView.Adapter<AttachmentsAdapter.ViewHolder>(), AttachmentsAdapterView {

    var mActivity: Activity = activity
    var activityId: String? = null
    var mContent: ArrayList<Attachment> = ArrayList()
    /**
     * Created with this adapter as its view, so the presenter reaches content and activity through
     * the interface properties below.
     */
    var mPresenter: AttachmentsAdapterPresenter = AttachmentsAdapterPresenter(this)

    class ViewHolder(itemView: ImageView?) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = itemView

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AttachmentsAdapter.ViewHolder {

        return mPresenter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: AttachmentsAdapter.ViewHolder?, position: Int) {

        mPresenter.onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return mContent.size
    }

    override val content: ArrayList<Attachment>
        get() = mContent

    override val activity: Activity
        get() = mActivity

    private fun getListOfImages(attachments: ArrayList<Attachment>): ArrayList<String> {
        val urls = ArrayList<String>()
        for (attachment in attachments) {
            // The !! throws if any attachment has a null fileUrl.
            val string = attachment.fileUrl!!
            urls.add(string)
        }
        return urls
    }

    /**
     * Appends to the existing items rather than replacing them, so showing only a new set needs
     * clearData first.
     */
    fun setData(activityId: String, content : ArrayList<Attachment>) {
        this.activityId = activityId
        mContent.addAll(content)
        notifyDataSetChanged()
    }

    /**
     * No notify call is made here, so the RecyclerView keeps its old rows until a later
     * notifyDataSetChanged, such as the one in setData.
     */
    fun clearData() {
        mContent.clear()
    }

}
