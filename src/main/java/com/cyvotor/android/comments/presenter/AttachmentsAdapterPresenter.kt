/*
 * Presents a list of attachment thumbnails for an adapter, reading items from the view's content
 * list and inflating through its activity. Binding loads each thumbnail and attaches a click
 * handler that routes by file type. Images and videos open the gallery activity with the whole
 * list as JSON; other types open the attachment's file URL in a website view.
 */
package com.cyvotor.android.comments.presenter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.comments.adapter.AttachmentsAdapter
import com.cyvotor.android.comments.view.AttachmentsAdapterView
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R
import com.google.gson.GsonBuilder

class AttachmentsAdapterPresenter(view: AttachmentsAdapterView) {

    var mView: AttachmentsAdapterView = view

    fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AttachmentsAdapter.ViewHolder {
        // The layout's root must be an ImageView or the cast throws; attachToRoot is false so the
        // parent list attaches it itself.
        val imageView = LayoutInflater.from(mView.activity).inflate(R.layout.comment_list_item_image_attachment, parent, false) as ImageView
        return AttachmentsAdapter.ViewHolder(imageView)
    }

    fun onBindViewHolder(holder: AttachmentsAdapter.ViewHolder?, position: Int) {
        val attachment: Attachment = mView.content[position]
        // Both holder and its imageView must be non-null here, since the non-null assertions throw
        // otherwise.
        FCApp.imageHelper.loadThumbNailImage(attachment.thumbnailUrl, holder?.imageView!!, true)
        // The listener keeps the attachment and position from this bind, so rebinding replaces it.
        holder.imageView!!.setOnClickListener({ v -> handleAttachmentClick(attachment, position) })
    }

    private fun handleAttachmentClick(attachment: Attachment, position: Int) {
        when (attachment.type) {
            FileType.IMAGE, FileType.VIDEO -> {
                //open gallery
                val intent = Intent(mView.activity, GalleryActivity::class.java)
                // Sends the full list so the gallery can page through it, while position picks the
                // start; tapping the third item passes 2.
                intent.putExtra("attachments", GsonBuilder().create().toJson(mView.content))
                intent.putExtra("position", position)
                intent.putExtra("galleryType", GalleryType.Comments.toString())
                intent.putExtra("enableComments", false)
                mView.activity.startActivity(intent)
                // Returning skips the external-open call after the when block.
                return
            }
            FileType.EMBED -> {
                //open website
                WebViewHelper.showWebsite(mView.activity, URLHelper.constructUrlFromBaseUrl(attachment.fileUrl))
                // Without this return the URL would be opened a second time.
                return
            }
            else -> {

            }
        }
        //open external
        WebViewHelper.showWebsite(mView.activity, URLHelper.constructUrlFromBaseUrl(attachment.fileUrl))
    }
}
