/*
 * Builds each gallery page: instantiateItem inflates gallery_item for the attachment at the given
 * position and configures it by file type. Images load into the main ImageView, and videos show a
 * thumbnail plus a player once processed. Other files show a small thumbnail that opens the file
 * URL in a web view. The page is added to the pager container and returned as its own key.
 */
package com.cyvotor.android.gallery.presenter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import butterknife.ButterKnife
import com.afollestad.easyvideoplayer.EasyVideoCallback
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.FileStatus
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.gallery.view.GalleryAdapterView
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.VideoHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R

class GalleryAdapterPresenter(view: GalleryAdapterView) {

    fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Throws if position is outside the content list; the pager only asks for positions below
        // getCount.
        var attachment = mView.getContent()[position]
        val inflater = LayoutInflater.from(mView.getActivity())
        // Inflated with attachToRoot false so the view can be added explicitly at the end.
        val view = inflater.inflate(R.layout.gallery_item, collection, false) as ViewGroup

        var imageView: ImageView = ButterKnife.findById(view, R.id.imageView)
        var videoPlayer: EasyVideoPlayer = ButterKnife.findById(view, R.id.player)
        var fileLayout: LinearLayout = ButterKnife.findById(view, R.id.fileLayout)
        var smallImageView: ImageView = ButterKnife.findById(view, R.id.smallImageView)
        var videoIcon: ImageView = ButterKnife.findById(view, R.id.videoIcon)
        // Each page starts with no image click action and with the player, video icon and file
        // layout hidden; the type branches below reveal only what they need.
        imageView.setOnClickListener(null)
        videoPlayer.visibility = View.GONE
        videoIcon.visibility = View.GONE
        // Only pause and completion are logged; the other playback callbacks do nothing.
        videoPlayer.setCallback(object : EasyVideoCallback {
            override fun onStarted(player: EasyVideoPlayer?) {

            }

            override fun onPaused(player: EasyVideoPlayer?) {
                Logger.i(TAG, "video onPaused")
            }

            override fun onBuffering(percent: Int) {

            }

            override fun onRetry(player: EasyVideoPlayer?, source: Uri?) {

            }

            override fun onSubmit(player: EasyVideoPlayer?, source: Uri?) {

            }

            override fun onCompletion(player: EasyVideoPlayer?) {
                Logger.i(TAG, "video onCompletion")
            }

            override fun onPreparing(player: EasyVideoPlayer?) {

            }

            override fun onPrepared(player: EasyVideoPlayer?) {

            }

            override fun onError(player: EasyVideoPlayer?, e: Exception?) {

            }

        })

        fileLayout.visibility = View.GONE
        if (attachment.type == FileType.IMAGE) {
            FCApp.imageHelper.loadRedirectedImage(attachment.fileUrl, imageView)
        } else if (attachment.type == FileType.VIDEO) {
            FCApp.imageHelper.loadRedirectedImage(attachment.thumbnailUrl, imageView)
            // The !! throws if the URL helper returns null for this file URL.
            var videoUrl = URLHelper.constructUrlFromBaseUrl(attachment.fileUrl)!!
            Logger.i(TAG, String.format("Video URL: %s", videoUrl))

            // Only a COMPLETED video gets a player; otherwise the thumbnail stays, and inside
            // GalleryActivity tapping it shows the processing message.
            if (attachment.fileStatus == FileStatus.COMPLETED) {
                val helper = VideoHelper()
                helper.loadRedirectVideoUrl(videoUrl, videoPlayer)
                videoPlayer.visibility = View.VISIBLE;
            } else {
                if (mView.getActivity() is GalleryActivity) {
                    imageView.setOnClickListener {
                        (mView.getActivity() as GalleryActivity).showAlertDialogWithDismiss("", mView.getActivity().getString(R.string.video_processing_message))
                    }
                }
            }
        } else {
            // For attachments that are neither image nor video, the thumbnail and the whole file
            // row share one listener that opens the built file URL in a web view.
            fileLayout.visibility = View.VISIBLE
            FCApp.imageHelper.loadRedirectedImage(attachment.thumbnailUrl, smallImageView)

            val clickListener: View.OnClickListener = object : View.OnClickListener {
                override fun onClick(it: View) {
                    WebViewHelper.showWebsite(mView.getActivity(), URLHelper.constructUrlFromBaseUrl(attachment.fileUrl))
                }
            }
            smallImageView.setOnClickListener(clickListener)
            fileLayout.setOnClickListener(clickListener)

            // The play icon marks such files when their built URL still counts as a video URL.
            if (URLHelper.isVideoUrl(URLHelper.constructUrlFromBaseUrl(attachment.fileUrl))) {
                videoIcon.visibility = View.VISIBLE
            }
        }

        // While content is being posted, the player gets a bottom margin equal to
        // moderator_message_layout_height, truncated to whole pixels.
        if (mView.getPostingContent()) {
            setVideoViewMargins(videoPlayer, 0, mView.getActivity().resources.getDimension(R.dimen.moderator_message_layout_height).toInt(), 0, 0)
        }

        // The returned object is the view itself, which GalleryAdapter.isViewFromObject compares
        // by identity.
        collection.addView(view)
        return view
    }


    /**
     * Parameters come in the order top, bottom, left, right, while setMargins takes left, top,
     * right, bottom; the player's layout params must be RelativeLayout params or the cast throws.
     */
    fun setVideoViewMargins(videoView: EasyVideoPlayer, top: Int, bottom: Int, left: Int, right: Int) {
        val lp = videoView.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(left, top, right, bottom)
        videoView.layoutParams = lp
    }


    var mView: GalleryAdapterView = view

    val TAG: String = "GalleryAdapterPresenter"
}
