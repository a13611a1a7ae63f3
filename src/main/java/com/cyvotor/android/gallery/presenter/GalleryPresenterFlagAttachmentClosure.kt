/*
 * Dialog click handler that hides the soft keyboard on the UI thread, then sends the typed reason
 * to flag one attachment; on success it tells the view flagging is done and hides the menu
 * options.
 */
package com.cyvotor.android.gallery.presenter

import android.content.DialogInterface
import android.widget.EditText
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.KeyboardHelper

internal class GalleryPresenterFlagAttachmentClosure(
        private val presenter: GalleryPresenter,
        private val input: EditText,
        private val attachmentId: String
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The keyboard work is posted to the activity's UI thread, whatever thread onClick was
        // called on.
        presenter.mView.activity.runOnUiThread {
            KeyboardHelper.hideSoftKeyboard(presenter.mView.activity, input)
        }

        FuelCycleApi.run {
            // Requires presenter.activityId to be set; if it is null, the !! throws before any
            // request is made.
            FuelCycleApi.endpoints.flagContentAttachment(presenter.activityId!!, attachmentId, input.text.toString())
        }
                .subscribe(
                        {
                            presenter.mView.onFlagDone()
                            presenter.setShowMenuOptions(false)
                        },
                        { it.printStackTrace() }
                )
    }
}
