/*
 * Supplies the row logic for the user's activity list: it inflates each row, fills it from the
 * view's content list and decides where a tap leads. Comment-related notification types open the
 * comments screen with whichever ids are present, and every other type opens the activity detail
 * screen. Upload-related types also show a thumbnail that opens the gallery. Every screen is
 * started from the view's activity.
 */
package com.cyvotor.android.profile.presenter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.api.model.NotificationBean
import com.cyvotor.android.api.model.NotificationType
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.NotificationsHelper
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.adapter.MyActivitiesAdapter
import com.cyvotor.android.profile.view.MyActivitiesAdapterView
import com.google.gson.GsonBuilder
import java.util.Date

class MyActivitiesAdapterPresenter(view: MyActivitiesAdapterView) {

    var mView: MyActivitiesAdapterView = view

    val TAG = "MyActivitiesAdapterPresenter"

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyActivitiesAdapter.ViewHolder {
        // Inflating with attachToRoot false lets the parent supply layout params while the list
        // itself attaches the row.
        val v = LayoutInflater.from(mView.getActivity()).inflate(R.layout.my_activity_item, parent, false)
        return com.cyvotor.android.profile.adapter.MyActivitiesAdapter.ViewHolder(v)
    }

    fun onBindViewHolder(holder: MyActivitiesAdapter.ViewHolder?, position: Int) {
        // position indexes directly into getContent(), so it must be below the list's size.
        val item = mView.getContent()[position]
        holder?.title?.text = NotificationsHelper.getMyActivityFormatted(item)
        holder?.activityTimeText?.text = DateHelper.getPrettyTime(Date(item.actionDate))

        // Seven comment-related types go to the comments screen with the comment's parent id, its
        // own id and the content id. Every other type, a null type included, opens the activity
        // detail screen.
        holder?.itemView?.setOnClickListener {
            if (item.type === NotificationType.CONTENT_COMMENT ||
                    item.type === NotificationType.COMMENT_UPLOAD ||
                    item.type === NotificationType.CONTENT_COMMENT_FLAG ||
                    item.type === NotificationType.COMMENT ||
                    item.type === NotificationType.CONTENT_COMMENT_LIKE ||
                    item.type === NotificationType.UPLOADED_FILE_COMMENT ||
                    item.type === NotificationType.UPLOADED_FILE_COMMENT_FLAG) {
                goToContentComments(item.contentComment?.parentId, item.contentComment?.id, item.contentId, item)
            } else goToActivity(item)
        }

        // Holders can be reused for other rows, so the thumbnail and video icon are hidden first
        // and shown again below only for upload-related types.
        holder?.videoIcon?.visibility = View.GONE
        holder?.imageView?.visibility = View.GONE

        if (item.type === NotificationType.UPLOADED_FILE_LIKE ||
                item.type === NotificationType.UPLOADED_FILE_RATING ||
                item.type === NotificationType.UPLOADED_FILE_COMMENT ||
                item.type === NotificationType.UPLOADED_FILE_COMMENT_LIKE ||
                item.type === NotificationType.UPLOADED_FILE_FLAG ||
                item.type === NotificationType.CONTENT_UPLOAD) {
            // All three branches load the same thumbnail and differ only in the video badge. It
            // always shows for VIDEO and never for IMAGE; for any other or null type it shows only
            // when the constructed file URL is a video URL. The !! throws if the holder or its
            // image view is null.
            if (item.attachment?.type === FileType.IMAGE) {
                FCApp.imageHelper.loadRedirectedImage(item.attachment?.thumbnailUrl, holder?.imageView!!, true, true, -1, true)
            } else if (item.attachment?.type === FileType.VIDEO) {
                FCApp.imageHelper.loadRedirectedImage(item.attachment?.thumbnailUrl, holder?.imageView!!, true, true, -1, true)
                holder.videoIcon!!.visibility = View.VISIBLE
            } else {
                FCApp.imageHelper.loadRedirectedImage(item.attachment?.thumbnailUrl, holder?.imageView!!, true, true, -1, true)
                if (URLHelper.isVideoUrl(URLHelper.constructUrlFromBaseUrl(item.attachment?.fileUrl))) holder.videoIcon!!.visibility = View.VISIBLE
            }

            holder.imageView!!.setOnClickListener {
                val intent = Intent(mView.getActivity(), GalleryActivity::class.java)
                // The gallery receives a JSON array holding this single attachment, the content id
                // as a string, and comments enabled.
                intent.putExtra("attachments", GsonBuilder().create().toJson(arrayListOf(item.attachment)))
                intent.putExtra("galleryType", GalleryType.My_Activity.toString())
                intent.putExtra("activityId", item.contentId.toString())
                intent.putExtra("enableComments", true)

                mView.getActivity().startActivity(intent)
            }

        }

    }

    /**
     * The content id is passed as a string, so a null id becomes the text "null".
     */
    fun goToActivity(notification: NotificationBean) {
        val detailIntent = Intent(mView.getActivity(), ActivityDetailActivity::class.java)
        detailIntent.putExtra("activityId", notification.contentId.toString())
        mView.getActivity().startActivity(detailIntent)
    }

    fun goToContentComments(commentParentId: Int?, commentId: Int?, activityId: Int?, notification: NotificationBean) {
        val contentDetailIntent = Intent(mView.getActivity(), CommentsActivity::class.java)
        // isModContent is the string "true" when contentModuleId is nonzero and "false" when it is
        // 0. Each id extra below is added only when non-null, and also as a string.
        contentDetailIntent.putExtra("isModContent", (notification.contentModuleId != 0).toString())
        commentParentId?.let {
            contentDetailIntent.putExtra("parentCommentId", it.toString())
        }
        commentId?.let {
            contentDetailIntent.putExtra("commentId", it.toString())
        }
        activityId?.let {
            contentDetailIntent.putExtra("activityId", it.toString())
        }
        mView.getActivity().startActivity(contentDetailIntent)
    }
}
