/*
 * Feeds a GridView of attachments and serves as the view for two presenters:
 * PhotosAdapterPresenter builds each cell, and AttachmentsPresenter handles adding new media.
 * setAttachments fills the list and may append a placeholder tile. Activity results are forwarded
 * to the attachments presenter, and new attachment views reported back are handed to the photos
 * presenter. Removal, visibility and permission callbacks do nothing here.
 */
package com.cyvotor.android.activity.adapter

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.activity.presenter.PhotosAdapterPresenter
import com.cyvotor.android.activity.view.PhotosAdapterView
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.library.R
import com.cyvotor.android.view.GridViewItem

class PhotosAdapter(activity: Activity, isModContent: Boolean?) : BaseAdapter(), PhotosAdapterView,
  AttachmentView {
  override fun getIsModContent(): Boolean {
    return isModContent
  }


  /**
   * Starts false and is changed only by setAttachments; getIsModContent reports this value.
   */
  var isModContent: Boolean = false
  var mActivity: Activity = activity
  var mGridView: GridView? = null
  var mContent = ArrayList<Attachment>()
  /**
   * Inside initializers the name isModContent resolves to the constructor parameter, so the
   * presenter receives the nullable constructor value, not this property.
   */
  var mPresenter: PhotosAdapterPresenter = PhotosAdapterPresenter(this, isModContent)
  var mAttachmentsPresenter: AttachmentsPresenter = AttachmentsPresenter(this)

  fun setAttachments(isAttachingEnabled: Boolean, isModContent: Boolean, attachments: ArrayList<Attachment>) {
    this.isModContent = isModContent
    // Appends to existing items; with 2 attachments and attaching enabled, getCount becomes 3, and
    // the last item is the placeholder.
    mContent.addAll(attachments)
    // Trailing placeholder item used as the "add media" tile
    if (isAttachingEnabled) mContent.add(Attachment().asDummyAttachment())
    notifyDataSetChanged()
  }


  override fun isEmpty(): Boolean {
    return mContent.isEmpty()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    return mPresenter.getView(position, convertView, parent)
  }

  override fun getActivity(): Activity {
    return mActivity
  }

  override fun getContent(): ArrayList<Attachment> {
    return mContent
  }

  override fun getCount(): Int {
    return mContent.size
  }

  /**
   * Returns the position itself rather than the Attachment at that position.
   */
  override fun getItem(position: Int): Any {
    return position
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getActivityId(): String {
    // Read from the "activityId" extra of the intent that started the hosting Activity.
    return mActivity.intent.getStringExtra("activityId")
  }

  override fun getAttachmentPresenter(): AttachmentsPresenter {
    return mAttachmentsPresenter
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Results from picking attachments reach AttachmentsPresenter only through this forward.
    mAttachmentsPresenter.onActivityResult(requestCode, resultCode, data)
  }

  override fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
    mPresenter.onAddAttachmentView(attachmentView)
  }

  override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {}

  override fun setShowAttachmentsView(show: Boolean) {}

  override fun onCameraPermissionRejected() {}

  override fun onReadFilePermissionRejected() {}

  override fun getFragment(): Fragment? {
    return null
  }

  override fun getAdapter(): BaseAdapter {
    return this
  }

  /**
   * Stays null unless mGridView is assigned from outside this class.
   */
  override fun getGridView(): GridView? {
    return mGridView
  }

  /**
   * Plain holder, not a RecyclerView one, keeping the cell's views after a single lookup by id.
   */
  class ViewHolder(itemView: View) {
    var imageView: GridViewItem = itemView.findViewById(R.id.imageView)
    var addMediaText: TextView = itemView.findViewById(R.id.addMediaText)
    var addMediaIcon: ImageView = itemView.findViewById(R.id.addMediaIcon)
  }
}
