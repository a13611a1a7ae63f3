/*
 * Handles Otto bus events for a BaseActivity. Upload progress opens or reopens the activity's
 * upload dialog and updates its text and progress bar. API errors are shown, forwarded or dropped,
 * and loading events toggle the toolbar spinner. View updates are posted through Handler delays
 * and read or write the activity's fields directly.
 */
package com.cyvotor.android.base

import android.os.Build
import android.os.Handler
import android.view.View
import com.cyvotor.android.FCApp
import com.cyvotor.android.events.ApiErrorEvent
import com.cyvotor.android.events.LoadingContentEvent
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.APIStringsHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.squareup.otto.Subscribe

class BaseActivityBusEventListenerClosure internal constructor(private val activity: BaseActivity) {

    @Subscribe
    @Synchronized
    fun onUploadFileEvent(event: UploadFileEvent) {
        Logger.i(activity.BASE_TAG, String.format("onUploadFileEvent. cancelGlobalUpload: %s. event: %s, event progress: %s",
                FCApp.cancelGlobalUpload, event.index, event.progress))

        if (activity.uploadAlertDialog != null) {
            // An existing hidden dialog is reopened only while the user has not cancelled and
            // progress is under 90, so a late event does not bring it back.
            if (!FCApp.cancelGlobalUpload && activity.uploadAlertDialog?.isShowing!!.not() && event.progress < 90) {
                activity.showUploadDialog()
            }
        } else {
            activity.showUploadDialog()
        }

        Handler().postDelayed({
            activity.progressSubText?.visibility = View.VISIBLE
            // The index is zero-based, so index 0 of 3 files is shown as file 1 of 3.
            activity.progressSubText?.text = String.format(activity.getString(R.string.uploading), (event.index + 1).toString(), event.totalFiles)
            activity.numberProgressBar?.progress = event.progress
            Logger.i(activity.BASE_TAG, "Progress for: " + event.index + " progress: " + event.progress)
        }, 500)
        // Finished upload
        if (event.progress > 99 && event.index >= event.totalFiles - 1) {
            Handler().postDelayed({
                Logger.i(activity.BASE_TAG, "Dismissing Upload Dialog event: " + event.index + " progress: " + event.progress)
                // isDestroyed exists only from API 17, so the dismiss call is gated on that
                // version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed.not()) {
                        activity.uploadAlertDialog?.dismiss()
                    }
                }
                activity.currentFileUploading = null
            }, 1000)
        }
    }

    @Subscribe
    fun onApiError(apiErrorEvent: ApiErrorEvent) {
        Logger.i(activity.BASE_TAG, String.format("onApiError: %s", apiErrorEvent.error))
        // A null error falls back to the generic API error string.
        val errorMSg = if (apiErrorEvent.error != null) apiErrorEvent.error else activity.getString(R.string.api_error)
        if (errorMSg != null) {
            if (errorMSg.contentEquals("LOGIN_ERROR_INVALID_PASSWORD")) {
                activity.login()
            } else if (!errorMSg.contentEquals("Invalid content") && !errorMSg.contentEquals("Token already used")) {
                activity.showAlertDialogWithDismiss(activity.getString(R.string.dialog_alert_title), APIStringsHelper.apiErrorToReadable(errorMSg))
                activity.getPresenter()?.onApiError(errorMSg)
            }
        }
    }

    @Subscribe
    fun onLoadingContentEvent(event: LoadingContentEvent) {
        Logger.i(activity.BASE_TAG, "onLoadingContentEvent: " + event.isLoading)
        // Showing the spinner is immediate, while hiding it waits 500 ms.
        val showDelay: Long = if (event.isLoading) 0 else 500

        Handler().postDelayed({ activity.toolBarProgressBar?.visibility = if (event.isLoading) View.VISIBLE else View.GONE }, showDelay)
    }
}
