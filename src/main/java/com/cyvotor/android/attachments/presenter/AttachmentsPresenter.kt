/*
 * Runs the attach-media flow for an attachment screen: it shows a chooser dialog, requests runtime
 * permissions, launches the camera, video recorder, gallery or document picker, and turns each
 * result into an attachment view. onAttachMediaClicked records the destination and shows the
 * dialog. Each option requests permissions through RxPermissions and then starts an intent. The
 * host must forward the result to onActivityResult. Videos are read back through the fileUri and
 * mediaFile pair set before capture. Other picks go through EasyImage, and files that are not
 * videos are resized first. The files list and the attachmentViews list are kept in step by
 * addAttachmentView and removeAttachment.
 */
package com.cyvotor.android.attachments.presenter

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.attachments.AttachmentsConfig
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import me.echodev.resizer.Resizer

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

import rx.functions.Action1

/**
 * Holds no Android lifecycle of its own, so the owning activity or fragment must pass its
 * onActivityResult calls here or no attachment is ever added.
 */
class AttachmentsPresenter(view: AttachmentView) {

    private val PICK_FILE_REQUEST_CODE = 1
    /**
     * Video capture uses this request code, and onActivityResult checks it together with RESULT_OK
     * to choose the video branch over EasyImage handling.
     */
    private val CAMERA_RQ = 6969
    /**
     * Attached only when it is set before onAttachMediaClicked shows the dialog.
     */
    var dialogDismissListener: DialogInterface.OnDismissListener? = null
    internal var mView = view
    /**
     * Content URI handed to the video recorder as EXTRA_OUTPUT; it is non-null only when
     * getOutputMediaFile succeeded.
     */
    private var fileUri: Uri? = null
    /**
     * Returned as the same list, not a copy, by getAttachments and attachments, so callers see
     * every later add and remove.
     */
    private var files: ArrayList<File> = ArrayList()
    private val TAG = "AttachmentsPresenter"
    /**
     * Parallel to files: each entry's file is also in files until removeAttachment drops both.
     */
    private val attachmentViews =
        ArrayList<AttachmentsView.AttachmentView>()
    private val attachmentRemovedListener = AttachmentRemovedListener(this)
    /**
     * The File behind fileUri; only getOutputMediaFile assigns it, in the same call that produces
     * the URI.
     */
    private var mediaFile: File? = null
    /**
     * Reset to false each time the dialog opens and set true by any option, so it stays false when
     * the dialog closes without a choice.
     */
    var selectedOption = false
    /**
     * Set by onAttachMediaClicked; addAttachmentView force-unwraps it when analytics is enabled,
     * so attaching before any onAttachMediaClicked call throws there.
     */
    private var attachmentDestination: AttachmentDestination? = null

    /**
     * Only reserves a path and sets mediaFile; the recording app writes the file. It returns null
     * when the directory cannot be made or the type is not video.
     */
    fun getOutputMediaFile(type: Int): Uri? {

        if (Environment.getExternalStorageState() != null) {

            val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES
                ), "SMW_VIDEO"
            )
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(TAG, "failed to create directory")
                    return null
                }
            }

            // Create a media file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                mediaFile = File(
                    mediaStorageDir.path + File.separator
                            + "VID_" + timeStamp + ".mp4"
                )

                // The authority is the app package name plus a fixed suffix, and it must match a
                // FileProvider declared in the manifest or getUriForFile throws.
                return FileProvider.getUriForFile(
                    mView.activity,
                    mView.activity.getApplicationContext().getPackageName() + ".my.package.name.provider",
                    mediaFile!!
                )
            } else {
                return null
            }
        } else {
            return null
        }

    }

    /**
     * Requests camera, audio recording and external storage write permissions.
     * If granted, starts video capture or opens the camera for a photo.
     */
    private fun requestCameraPermissions(isVideo: Boolean) {
        val rxPermission = RxPermissions(mView.activity)
        // request() emits one Boolean, which is true only if all three permissions are granted.
        rxPermission.request(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe(object :
                Action1<Boolean> {
                override fun call(granted: Boolean) {
                    if (granted) {

                        if (isVideo) {
                            val mediaStorageDir = File(
                                Environment.getExternalStorageDirectory(),
                                "Video Recordings"
                            )

                            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            // Sets fileUri and mediaFile together; onActivityResult relies on the
                            // pair. A null URI is still passed as EXTRA_OUTPUT.
                            fileUri = getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                            // Quality 0 asks the recorder for low quality.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                            // A fragment is preferred so the result reaches the fragment's
                            // onActivityResult rather than the activity's.
                            if (mView.fragment != null) {
                                val fragment = mView.fragment
                                fragment?.startActivityForResult(intent, CAMERA_RQ)
                            } else
                                mView.activity.startActivityForResult(intent, CAMERA_RQ)
                        } else {
                            // All required permissions granted, open the camera
                            if (mView.fragment != null)
                                // The 0 is EasyImage's type argument, which is handed back in its
                                // callbacks.
                                EasyImage.openCamera(mView.fragment, 0)
                            else
                                EasyImage.openCamera(mView.activity, 0)
                        }


                    } else {
                        // At least one permission is denied, notify the view
                        mView.onCameraPermissionRejected()
                    }
                }
            })
    }

    /**
     * Request permission to read gallery
     */
    private fun requestGalleryPermissions() {
        val rxPermission = RxPermissions(mView.activity)
        rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(object :
                Action1<Boolean> {
                override fun call(granted: Boolean) {
                    if (granted) {
                        if (mView.fragment != null)
                        // Permission granted, open the gallery
                            EasyImage.openGallery(mView.fragment, 0)
                        else EasyImage.openGallery(mView.activity, 0)
                    } else {
                        // Permission is denied, notify the view
                        mView.onReadFilePermissionRejected()
                    }
                }
            })
    }

    /**
     * Request permission to read documents
     */
    private fun requestFilePermissions() {
        val rxPermission = RxPermissions(mView.activity)
        rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(object :
                Action1<Boolean> {
                override fun call(granted: Boolean) {
                    if (granted) {
                        if (mView.fragment != null)
                        // Permission granted, open the document picker
                            EasyImage.openDocuments(mView.fragment, 0)
                        else EasyImage.openDocuments(mView.activity, 0)
                    } else {
                        // Permission is denied, notify the view
                        mView.onReadFilePermissionRejected()
                    }
                }
            })
    }

    /**
     * The caller must already have added file to files; if the view rejects it, this method takes
     * it out again.
     */
    fun addAttachmentView(file: File) {
        val view =
            AttachmentsView.AttachmentView(mView.activity, attachmentRemovedListener)
        view.file = file
        attachmentViews.add(view)

        if (AttachmentsHelper.isVideo(file)) {
            // Videos get a frame thumbnail from ThumbnailUtils, and other files are loaded by the
            // app image helper.
            val thumb = ThumbnailUtils.createVideoThumbnail(
                file.path,
                MediaStore.Images.Thumbnails.MINI_KIND
            )
            view.attachmentImageView.setImageBitmap(thumb)
        } else
            FCApp.imageHelper.loadImage(file, view.attachmentImageView)

        mView.onAddAttachmentView(view)
        // onAddAttachmentView may clear view.file to refuse the attachment; both lists are then
        // rolled back and no analytics event is logged.
        if (view.file == null) {
            attachmentViews.remove(view)
            files.remove(file)
            return
        }
        mView.setShowAttachmentsView(true)

        // Logs only when an analytics manager exists, tagging the event with the file's attachment
        // type and the current destination.
        FCApp.analyticsManager?.let {
            val eventDetails = EventDetails(EventName.ATTACHED_FILE)
            val attachmentType = AttachmentsHelper.getAttachmentType(file)
            val properties =
                EventProperty.getAttachmentsProperties(attachmentType, attachmentDestination!!)
            it.logEvent(eventDetails.withProperties(properties))
        }
    }

    /**
     * Hides the attachments area once the last view is gone.
     */
    fun removeAttachment(attachmentView: AttachmentsView.AttachmentView) {
        Logger.i(TAG, "removeAttachment")

        mView.onRemoveAttachmentView(attachmentView)
        attachmentViews.remove(attachmentView)
        files.remove(attachmentView.file)


        mView.setShowAttachmentsView(!attachmentViews.isEmpty())
    }

    fun removeAttachments() {
        // Iterates over a copy because removeAttachment removes from attachmentViews; looping over
        // the live list would throw ConcurrentModificationException.
        for (attachment in ArrayList<AttachmentsView.AttachmentView>(attachmentViews)) {
            removeAttachment(attachment)
        }
        // Also clears files that never got a view.
        files.clear()
    }

    /**
     * Adds a recorded video or a picked file as attachment. Picked files that are not
     * videos get resized first.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a successful video capture takes this branch; all other results, including a
        // cancelled capture, go to EasyImage.
        if (requestCode == CAMERA_RQ && resultCode == Activity.RESULT_OK) {
            Logger.i(TAG, String.format("video file: %s", fileUri?.path))
            // A non-null fileUri means mediaFile was set in the same call, so exists() confirms
            // the recorder actually wrote the file.
            if (fileUri != null && mediaFile?.exists()!!) {
                // Added before addAttachmentView so its rollback has an entry to remove.
                files.add(mediaFile!!)
                addAttachmentView(mediaFile!!)
            }

        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, mView.activity,
                object : DefaultCallback() {
                    override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                        Logger.i(TAG, String.format("images: %s", if (imageFile == null) "null" else "not null"))
                        // A null file throws here.
                        var resizedImageFile = imageFile!!

                        // Non-video picks are re-encoded at quality 80 into their own folder.
                        // Every .jpg, .jpeg and .png is stripped from the name, so "a.png.jpg"
                        // becomes "a".
                        if (!AttachmentsHelper.isVideo(resizedImageFile)) {
                            resizedImageFile = Resizer(mView.activity)
                                .setQuality(80)
                                .setOutputFilename(resizedImageFile.name.replace(".jpg", "").replace(".jpeg", "").replace(".png", ""))
                                .setOutputDirPath(resizedImageFile.parentFile?.path)
                                .setSourceImage(resizedImageFile)
                                .resizedFile
                        }

                        files.add(resizedImageFile)
                        addAttachmentView(resizedImageFile)
                    }

                    override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                        e!!.printStackTrace()
                    }

                    override fun onCanceled(source: EasyImage.ImageSource?, type: Int) {
                        // Only a cancelled camera capture can leave a file behind, so only that
                        // case deletes anything.
                        if (source == EasyImage.ImageSource.CAMERA) {
                            val photoFile = EasyImage.lastlyTakenButCanceledPhoto(mView.activity)
                            photoFile?.delete()
                        }
                    }
                })
        }
    }

    /**
     * Displays a dialog to choose how to attach media (photo, video, gallery or document)
     */
    fun onAttachMediaClicked(attachmentDestination: AttachmentDestination) {
        onAttachMediaClicked(attachmentDestination, null)
    }
    /**
     * In read-only mode only a toast is shown, though the destination is still recorded. A null
     * config shows all four options.
     */
    fun onAttachMediaClicked(attachmentDestination: AttachmentDestination,
                             attachmentConfig: AttachmentsConfig?) {
        selectedOption = false
        this.attachmentDestination = attachmentDestination
        if (MyPreferences.getReadOnly()) {
            Toast.makeText(
                mView.activity,
                mView.activity.getString(R.string.no_posting_only_read),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val dialogBuilder = AlertDialog.Builder(mView.activity)
        val inflater = mView.activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_attach_media, null)

        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()

        val textTakePhoto = dialogView.findViewById(R.id.textTakePhoto) as TextView
        val textPickPicture = dialogView.findViewById(R.id.textPickPhoto) as TextView
        val textPickFile = dialogView.findViewById(R.id.textPickFile) as TextView
        val textTakeVideo = dialogView.findViewById(R.id.textTakeVideo) as TextView
        val line3 = dialogView.findViewById(R.id.line3) as View

        attachmentConfig?.let {
            textTakePhoto.visibility =
                if (it.enableTakingImages) View.VISIBLE else View.GONE
            textPickPicture.visibility =
                if (it.enableloadingPhotos) View.VISIBLE else View.GONE
            textTakeVideo.visibility =
                if (it.enableTakingVideos) View.VISIBLE else View.GONE
            textPickFile.visibility = if (it.enableloadingDocs)
                View.VISIBLE
            else View.GONE
            // The line3 separator follows the video option's visibility.
            line3.visibility = if (it.enableTakingVideos) View.VISIBLE else View.GONE
        }

        // selectedOption is set before dismiss() so that a dismiss listener already reads true.
        textTakePhoto.setOnClickListener {
            selectedOption = true
            requestCameraPermissions(false)
            alertDialog.dismiss()
        }
        textTakeVideo.setOnClickListener {
            selectedOption = true
            requestCameraPermissions(true)
            alertDialog.dismiss()
        }

        textPickPicture.setOnClickListener {
            selectedOption = true
            requestGalleryPermissions()
            alertDialog.dismiss()
        }

        textPickFile.setOnClickListener {
            selectedOption = true
            requestFilePermissions()
            alertDialog.dismiss()
        }
        alertDialog.show()
        // The listener is attached after show(), and only if it was assigned before this call.
        if (dialogDismissListener != null) {
            alertDialog.setOnDismissListener(dialogDismissListener)
            dialogBuilder.setOnDismissListener(dialogDismissListener)
        }
    }

    /**
     * Returns the live list.
     */
    fun getAttachments(): ArrayList<File> {
        return files
    }

    // Property form of getAttachments() for the callers that read it as `attachments`
    val attachments: ArrayList<File>
        /**
         * The JVM name differs because a plain getter would be getAttachments(), clashing with the
         * function above; both return the same list.
         */
        @JvmName("attachmentsList") get() = files

}
