/*
 * Drives the screen for writing a new forum post. The action bar button is enabled only while both
 * the title and the description are non-blank. Tapping it sends the post text for the module read
 * from the saved bundle. Once the server returns the created content, non-video attachments are
 * uploaded one after another, and then any videos go to a separate upload chain. finishedPosting
 * opens the new post's detail screen and closes this one; userContent carries the created content
 * between these steps.
 */
package com.cyvotor.android.activity.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.activity.view.NewPostActivityView
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.UploadApiResponse
import com.cyvotor.android.api.model.UserContentModule
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.NewUserPostEvent
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper
import com.cyvotor.android.library.R
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * Attachments are read from the attachments presenter at post time and again inside the upload
 * callbacks, not when the screen opens.
 */
class NewPostActivityPresenter(
        view: NewPostActivityView,
        attachmentsPresenter: AttachmentsPresenter
) : BasePresenter(view) {

    val TAG: String = "NewPostActivityPresenter"

    var mView: NewPostActivityView = view
    var mAttachmentPresenter: AttachmentsPresenter = attachmentsPresenter

    /**
     * Replaced by the content the server returns once the post succeeds; its id is the target of
     * every attachment upload and of the detail screen.
     */
    internal var userContent = Content()
    /**
     * Null when onCreateChild got no bundle or no "moduleId" key; in that case onPostClicked sends
     * nothing.
     */
    private var moduleId: String? = null

    override fun onApiError(error: String) {
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        moduleId = savedInstance?.getString("moduleId")

        this.setRightActionBarTitle(mView.baseActivity.getString(R.string.add_post_to_forum_save_text))
        mView.setShowLoading(false)
        this.setRightActionBarTitleOnClickListener(View.OnClickListener {
            // Disabled before posting so that a repeat tap does not start a second post; only a
            // later title or description change re-enables it.
            setEnableRightActionBarButton(false)

            Toast.makeText(mView.baseActivity,
                    "Posting...", Toast.LENGTH_LONG).show()
            onPostClicked(mView.getPostTitle(), mView.getDescription())
        })

        // Starts disabled and dimmed because both fields start empty;
        // handleDescriptionOrTitleHasChange lifts this.
        this.setEnableRightActionBarButton(false)
        this.setRightActionBarAlpha(0.5f)

        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.NEW_USER_POST_VIEW))
    }

    override fun onReadOnlyAccess() {
        Toast.makeText(mView.baseActivity,
                mView.baseActivity.getString(R.string.no_posting_only_read), Toast.LENGTH_LONG).show()
    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.getString(R.string.new_post_title)
    }

    private fun onPostClicked(titleString: String, descriptionString: String) {
        mView.setShowLoading(false)

        moduleId?.let {
            Logger.i(TAG, String.format("onPostClicked: %s", descriptionString))
            // Snapshot of all attachments; its size is the total given to each file upload and the
            // final attachmentCount when everything succeeds.
            val files : ArrayList<File> = ArrayList(mAttachmentPresenter.getAttachments())
            val moduleIdBody = RequestBodyHelper.constructResponseBodyParameter(moduleId!!)
            val titleBody = RequestBodyHelper.constructResponseBodyParameter(titleString)
            val descriptionBody = RequestBodyHelper.constructResponseBodyParameter(descriptionString)
            val widgetBlurbBody = RequestBodyHelper.constructResponseBodyParameter("na")
            val nonVideoFiles = AttachmentsHelper.getNonVideoFiles(mAttachmentPresenter.getAttachments())
            // The text request always declares zero attachments and sends an empty file list;
            // files are uploaded afterwards against the created content's id.
            val attachmentsCountBody = RequestBodyHelper.constructResponseBodyParameter("0")

            var post: UserContentModule? = null

            KeyboardHelper.hideSoftKeyboard(mView.baseActivity)
            mView.setShowLoading(true)
            // A failed text post goes to PostUserContentErrorHandler, which is given this
            // presenter and the attachment snapshot.
            FuelCycleApi.run {
                FuelCycleApi.endpoints.postUserContent(moduleIdBody,
                        titleBody,
                        descriptionBody,
                        widgetBlurbBody,
                        attachmentsCountBody,
                        java.util.ArrayList())
            }
                    .subscribe({ result: ApiResponse<UserContentModule> ->
                        post = result.data
                        userContent = result.data?.userContent!!
                        var uploadObs: Observable<UploadApiResponse> = Observable.empty()
                        var currentFileIndex: Int = 0
                        var uploadedFiles: Int = 0
                        // map is lazy, so each uploadFile call and its currentFileIndex++ happen
                        // as forEach walks the list, giving indices 0, 1 and so on in list order.
                        // concatWith makes the uploads run one after another, only once subscribed
                        // below. Example: two images and one video give image indices 0 and 1,
                        // each with a total of 3.
                        nonVideoFiles.asSequence().map {
                            val userContentId = userContent.id.toString()
                            FuelCycleApi.endpoints.uploadFile(
                                    RequestBodyHelper.constructResponseBodyParameter("Content"),
                                    RequestBodyHelper.constructResponseBodyParameter(userContentId),
                                    AttachmentsHelper.convertFileToMultiPartWithFileIndex(files.size, currentFileIndex++, it, "file"))
                        }.forEach {
                            uploadObs = uploadObs.concatWith(it)
                        }

                        val uploadAction : Action1<UploadApiResponse> = Action1 {
                            Logger.i(TAG, "postUser subscrie")
                            // Counts each successful upload response; the error path reports this
                            // count as the attachment count or passes it to the video chain.
                            uploadedFiles++
                        }
                        // An upload failed: the member is told, the videos are still sent and the post counts what was uploaded.
                        // An upload the member cancelled is no error and sends nothing more.
                        val onErrror : Action1<Throwable> = Action1 {
                            mView.baseActivity.runOnUiThread {
                                if (!FCApp.cancelGlobalUpload) {
                                    Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.api_error), Toast.LENGTH_LONG).show()
                                    val videoFiles = AttachmentsHelper.getVideoFiles(mAttachmentPresenter.getAttachments())
                                    if (videoFiles.isNotEmpty()) {
                                        uploadVideosIfNeeded(userContent.id.toString(), videoFiles, uploadedFiles)
                                        return@runOnUiThread
                                    }
                                }
                                userContent.attachmentCount = uploadedFiles
                                finishedPosting(userContent)
                                RuntimeException()
                            }
                        }

                        // Subscribing here starts the chained uploads, and the completion and
                        // error callbacks run on the main thread.
                        uploadObs.observeOn(AndroidSchedulers.mainThread())
                                .doOnCompleted {
                                    val videoFiles = AttachmentsHelper.getVideoFiles(mAttachmentPresenter.getAttachments())

                                    // Videos follow the images, and the video chain is told how
                                    // many files are already uploaded; for example, 2 images and 1
                                    // video give totalFiles 2.
                                    if(videoFiles.isNotEmpty()) {
                                        val activityId = result.data?.userContent?.id.toString()!!
                                        uploadVideosIfNeeded(activityId, videoFiles, nonVideoFiles.size)
                                    }
                                    else if(nonVideoFiles.isNotEmpty()) {
                                        // Posts an UploadFileEvent on the bus with files.size, the
                                        // last index files.size - 1 and 100, then finishes after a
                                        // one-second delay.
                                        BusProvider.post(UploadFileEvent(files.size, (files.size) -1, 100))
                                        // wait a moment before finishing the post
                                        Handler().postDelayed({
                                            mView.baseActivity.runOnUiThread {
                                                userContent.attachmentCount = files.size
                                                finishedPosting(userContent)
                                            }
                                        }, 1000)
                                    }

                                    Logger.i(TAG, String.format("postUser: %s", result.data))
                                }
                                .subscribe(uploadAction, onErrror)

                        val videoFiles = AttachmentsHelper.getVideoFiles(mAttachmentPresenter.getAttachments())
                        // With no attachments, the empty chain completes but neither branch above
                        // matches, so the post is finished here. When there are files, finishing
                        // is left to the upload callbacks.
                        if(nonVideoFiles.isEmpty() && videoFiles.isEmpty()){
                            userContent.attachmentCount = files.size
                            finishedPosting(userContent)
                        }
                    }, PostUserContentErrorHandler(this, AtomicReference(files)))
        }
    }

    /**
     * Starts the detail screen for the created content, then closes this screen with RESULT_OK and
     * posts NewUserPostEvent. moduleId is non-null on every call from this class, because each one
     * runs inside onPostClicked's moduleId check.
     */
    internal fun finishedPosting(content: Content) {
        val mContext = mView.baseActivity
        val mIntent = Intent(mContext, ActivityDetailActivity::class.java)
        mIntent.putExtra("activityId", content.id.toString())
        mIntent.putExtra("isModContent", false)
        mView.baseActivity.startActivity(mIntent)

        mView.setShowLoading(false)
        mView.baseActivity.setResult(Activity.RESULT_OK)
        mView.baseActivity.finish()

        BusProvider.post(NewUserPostEvent(moduleId!!, content))

        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.POSTED_ACTIVITY).withProperties(EventProperty.getNewUserPostProperties(content)))
    }

    /**
     * Chains one request per video, built by NewPostActivityPresenterUploadVideosIfNeededClosure
     * for activityId, so the videos are handled in order. totalFiles is the count of files already
     * uploaded, and currentFileIndex starts at 0 and is shared with UploadVideoHandler.
     */
    internal fun uploadVideosIfNeeded(activityId: String, files: List<File>, totalFiles: Int) {
        var uploadObs: Observable<com.cyvotor.android.api.model.PrepareVideoUpload> = Observable.empty()
        val currentFileIndex = AtomicReference<Int?>(0)
        files.asSequence().map(NewPostActivityPresenterUploadVideosIfNeededClosure(activityId)).forEach {
            uploadObs = uploadObs.concatWith(it)
        }
        uploadObs.subscribe(UploadVideoHandler(this, files, totalFiles, currentFileIndex),
                UploadVideoErrorHandler(this, totalFiles))
    }

    fun handleDescriptionOrTitleHasChange() {
        var isPostEnabled = true
        // Both fields must hold non-whitespace text; otherwise the button is disabled and dimmed
        // to 0.5 alpha.
        if(mView.getDescription().isNullOrBlank() || mView.getPostTitle().isNullOrBlank()) {
            isPostEnabled = false
        }
        setEnableRightActionBarButton(isPostEnabled)
        setRightActionBarAlpha(if(isPostEnabled) 1.0f else 0.5f)
    }

    /**
     * The text argument is not used; both fields are read again from the view.
     */
    fun onPostDescriptionChanged(text: String) {
        handleDescriptionOrTitleHasChange()
    }

    fun onPostTitleChanged(text: String) {
        handleDescriptionOrTitleHasChange()
    }

}
