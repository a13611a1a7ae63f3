/*
 * Handles the cancel click in the upload dialog: it sets the global cancel flag, announces the
 * cancellation on the bus and closes the dialog shortly afterward.
 */
package com.cyvotor.android.base

import android.os.Build
import android.os.Handler
import android.view.View

import com.cyvotor.android.FCApp
import com.cyvotor.android.events.CancelUploadEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger

internal class BaseActivityShowUploadDialogClosure(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        // While this flag is set, onUploadFileEvent will not reopen an existing hidden upload
        // dialog.
        FCApp.cancelGlobalUpload = true

        Logger.i(activity.BASE_TAG, String.format("onUploadFileEvent. cancelGlobalUpload: %s", FCApp.cancelGlobalUpload))

        BusProvider.post(CancelUploadEvent(true))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed.not()) {
                Handler().postDelayed({
                    activity.uploadAlertDialog?.dismiss()
                }, 300)
            }
        }
    }

}
