/*
 * Builds the cells of a grid of activity photo and video attachments, sends taps either to the
 * gallery or to the media picker, and uploads newly picked files. Uploads take one of two routes:
 * if the attachment presenter holds video files, each is uploaded through a prepare, direct
 * storage upload and finalize sequence; otherwise the single picked file is posted as a content
 * attachment. Each route reports start, progress and finish through bus events, and each
 * completion and error callback clears the attachment presenter's list. The content list, adapter,
 * activity and attachment presenter all live on the PhotosAdapterView; this presenter keeps only
 * that reference and a mod flag.
 */
package com.cyvotor.android.activity.presenter

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.adapter.PhotosAdapter
import com.cyvotor.android.activity.view.PhotosAdapterView
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.events.UploadedPhotoInActivityEvent
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.view.GridViewItem

import java.io.File

/**
 * Two mod flags are read: the constructor's isModContent picks the picker destination and must be
 * non-null when a dummy cell is tapped, since it is read with !!, while mView.isModContent picks
 * the gallery type.
 */
class PhotosAdapterPresenter(view: PhotosAdapterView, var isModContent: Boolean?) {

    val TAG = "PhotosAdapterPresenter"
    var mView: PhotosAdapterView = view


    /**
     * Adds to the view's content list, then notifies the adapter so the grid redraws with the new
     * cell.
     */
    private fun addAttachment(attachment: Attachment) {
        mView.content.add(attachment)
        mView.adapter.notifyDataSetChanged()
    }

    /**
     * The gallery gets the attachment's contentId as the activity id, the attachment id, the
     * tapped grid position, comments switched on, and the gallery type as its enum name.
     */
    private fun launchGallery(attachment: Attachment, position: Int) {
        val intent = Intent(mView.activity, GalleryActivity::class.java)
        intent.putExtra("activityId", attachment.contentId)
        intent.putExtra("attachmentId", attachment.id)
        intent.putExtra("position", position)
        intent.putExtra("enableComments", true)
        intent.putExtra("galleryType", galleryType.toString())
        mView.activity.startActivity(intent)
    }

    /**
     * The mod flag on the view decides whether the gallery opens in mod or user mode.
     */
    private val galleryType: GalleryType
        get() = if (mView.isModContent) GalleryType.Mod_Activity else GalleryType.User_Activity

    private fun launchWebView(attachment: Attachment) {
        WebViewHelper.showWebsite(mView.activity, URLHelper.constructUrlFromBaseUrl(attachment.fileUrl))
    }

    /**
     * Emptying the picked attachments lets the next pick start fresh; every upload outcome calls
     * this.
     */
    internal fun clearAttachments() {
        mView.attachmentPresenter.removeAttachments()
    }


    /**
     * For each video it asks the API for an upload slot, posts the file as a multipart form to the
     * returned bucket using the slot's credential fields, and then finalizes with the upload
     * result. The !! reads throw if the slot response lacks any of these fields.
     */
    private fun uploadVideosIfNeeded(contentId: String, files: List<File>) {
        Logger.i(TAG, "uploadVideosIfNeeded attachments: ${mView.attachmentPresenter.getAttachments().size}")
        files.forEach { file ->
            FuelCycleApi.endpoints.prepareVideoUpload("Content", contentId, file.name, file.length())
                    .subscribe({ upload ->
                        Logger.i(TAG, String.format("error: %s", upload.error))

                        var isUploaded = false
                        // execute() runs the storage upload synchronously inside the subscribe
                        // callback, and isSuccessful is true only for a 2xx HTTP status.
                        isUploaded = FuelCycleApi.awsEndpoints.uploadVideoToAWS(
                                upload.bucket!!,
                                RequestBodyHelper.constructResponseBodyParameter("201"),
                                RequestBodyHelper.constructResponseBodyParameter(upload.s3AccessKey!!),
                                RequestBodyHelper.constructResponseBodyParameter(upload.acl!!),
                                RequestBodyHelper.constructResponseBodyParameter(upload.key!!),
                                RequestBodyHelper.constructResponseBodyParameter(upload.policy!!),
                                RequestBodyHelper.constructResponseBodyParameter(upload.signature!!),
                                RequestBodyHelper.constructResponseBodyParameter("video/mp4"),
                                AttachmentsHelper.convertFileToMultiPart(file, "file")).execute().isSuccessful

                        Logger.i(TAG, String.format("isSuccessful %s", isUploaded))


                        FuelCycleApi.run {
                            // If uploadedFile is null, the safe call plus toString() sends the
                            // text "null" as the id.
                            FuelCycleApi.endpoints.finalizeVideoUpload(upload.uploadedFile?.id.toString(), isUploaded)
                        }.subscribe(
                                {
                                    Logger.i(TAG, "Failed to upload file FCApp.cancelGlobalUpload:${FCApp.cancelGlobalUpload}")
                                    // With 3 videos this posts UploadFileEvent(3, 2, 100), and it
                                    // posts it once for each finalized file.
                                    BusProvider.post(UploadFileEvent(files.size, files.size - 1, 100))
                                    BusProvider.post(UploadedPhotoInActivityEvent(false))
                                    clearAttachments()

                                }, {
                                    it.printStackTrace()
                                    Toast.makeText(mView.activity, mView.activity.getString(R.string.api_error), Toast.LENGTH_LONG).show()
                                    BusProvider.post(UploadedPhotoInActivityEvent(false))
                                    clearAttachments()
                                })

                    }, {
                        Logger.i(TAG, "Failed to upload file FCApp.cancelGlobalUpload:${FCApp.cancelGlobalUpload}")
                        // No error toast is shown while a global cancel is in effect;
                        // runOnUiThread keeps the Toast on the main thread from the error
                        // callback.
                        if (!FCApp.cancelGlobalUpload) {
                            mView.activity.runOnUiThread { Toast.makeText(mView.activity, mView.activity.getString(R.string.api_error), Toast.LENGTH_LONG).show() }
                        }
                        BusProvider.post(UploadedPhotoInActivityEvent(false))
                        clearAttachments()
                        RuntimeException()
                    })
        }
    }

    /**
     * The attachment view must carry a file, because the !! on the next line throws otherwise.
     */
    fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        val file = attachmentView.file
        uploadFile(mView.activityId, file!!)
    }


    /**
     * The start event is posted first so listeners see an upload in progress; every later outcome
     * posts the matching false event.
     */
    fun uploadFile(contentId: String, file: File) {
        BusProvider.post(UploadedPhotoInActivityEvent(true))
        // When any video is among the attachments, the passed file is not posted directly and the
        // videos are uploaded instead.
        val files = AttachmentsHelper.getVideoFiles(mView.attachmentPresenter.getAttachments())
        if (!files.isEmpty()) {
            uploadVideosIfNeeded(contentId, files)
        } else {
            FuelCycleApi.run {
                // The file is posted as part "file1" with a count of 1 and fixed title and
                // description text.
                FuelCycleApi.endpoints.postContentAttachment(contentId, 1, "title", "description",
                        AttachmentsHelper.convertFileToMultiPart(file, "file1"))
            }
                    .subscribe({ integerApiResponse ->
                        BusProvider.post(UploadedPhotoInActivityEvent(false))
                        // With 4 attachments this posts UploadFileEvent(4, 3, 100); the counts are
                        // read before clearAttachments runs on the next line.
                        BusProvider.post(UploadFileEvent(mView.attachmentPresenter.getAttachments().size, mView.attachmentPresenter.getAttachments().size - 1, 100))
                        clearAttachments()
                    }, {
                        Logger.i(TAG, "Failed to upload file FCApp.cancelGlobalUpload:${FCApp.cancelGlobalUpload}")
                        if (!FCApp.cancelGlobalUpload) {
                            Toast.makeText(mView.activity, mView.activity.getString(R.string.api_error), Toast.LENGTH_LONG).show()
                        }
                        BusProvider.post(UploadedPhotoInActivityEvent(false))
                        clearAttachments()
                        RuntimeException()
                    })
        }

    }

    /**
     * Wraps the inflated cell in a new RelativeLayout with a centred play icon on top. Both the
     * cell and the wrapper get the listener, so taps on either one reach it.
     */
    fun measureCellWidth(context: Context, cell: RelativeLayout,
                         clickListener: View.OnClickListener, attachment: Attachment): View {
        val buffer = RelativeLayout(context)
        val params = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT)
        // Forces a fresh layout and measure pass on the cell before it is wrapped.
        cell.forceLayout()
        cell.measure(1000,1000)
        val videoIcon = ImageView(context)
        videoIcon.setImageResource(R.drawable.play_icon)
        val imageView = cell.findViewById<GridViewItem>(R.id.imageView)

        val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        videoIcon.layoutParams = lp
        // Only the play icon is tinted; it starts hidden and the thumbnail's own tint is cleared
        // on the next lines.
        videoIcon.setColorFilter(ContextCompat.getColor(mView.activity, R.color.white_60), PorterDuff.Mode.SRC_IN)
        videoIcon.visibility = View.GONE
        imageView.colorFilter = null

        // Only video attachments show the play overlay; enum constants are singletons, so the
        // identity check works.
        if (attachment.type === FileType.VIDEO) {
            videoIcon.visibility = View.VISIBLE
        }
        cell.setOnClickListener(clickListener)
        buffer.setOnClickListener(clickListener)
        buffer.addView(cell, params)
        buffer.addView(videoIcon)
        return buffer
    }

    /**
     * Each call inflates a new cell and ignores convertView, so no state from a recycled view
     * carries over between positions.
     */
    fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val attachment = mView.content[position]
        Logger.i(TAG, String.format("attachment: %s, url: %s", attachment.type, attachment.fileUrl))

        val view = LayoutInflater.from(mView.activity)
                .inflate(R.layout.photo_list_item, parent, false)

        val holder = PhotosAdapter.ViewHolder(view as RelativeLayout)
        view.setTag(holder)
        FCApp.imageHelper.loadThumbNailImage(attachment.thumbnailUrl, holder.imageView, true)


        // A dummy attachment is the add-media slot and shows the add icon and text instead of
        // acting as a real thumbnail.
        holder.addMediaIcon.visibility = if (attachment.isDummyAttachment) View.VISIBLE else View.GONE
        holder.addMediaText.visibility = if (attachment.isDummyAttachment) View.VISIBLE else View.GONE

        val viewGalleryClickListener = View.OnClickListener {
            Logger.i(TAG, "clickListener")
            launchGallery(attachment, position)
        }

        val addMediaClickListener = View.OnClickListener { mView.attachmentPresenter.onAttachMediaClicked(if (isModContent!!) AttachmentDestination.Mod_Activity else AttachmentDestination.User_Activity) }

        // Tapping a dummy slot opens the media picker; tapping any other cell opens the gallery at
        // this position.
        val listener = if (attachment.isDummyAttachment) addMediaClickListener else viewGalleryClickListener

        return measureCellWidth(mView.activity, view, listener, attachment)

    }

}
