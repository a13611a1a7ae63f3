/*
 * Builds and shows a non-cancelable alert with two buttons once a Picasso image load finishes, and
 * does so on the main thread in both cases. On success, the view held in the AtomicReference
 * becomes the custom title, and on failure the same dialog is built without it. The shown dialog
 * is stored in the activity's alertDialog field.
 */
package com.cyvotor.android.base

import android.content.DialogInterface
import android.view.View

import com.cyvotor.android.helper.MainLooper
import com.squareup.picasso.Callback

import java.util.concurrent.atomic.AtomicReference

class BaseActivityShowAlertDialogWithTwoOptionsClosure internal constructor(private val activity: BaseActivity,
                         private val builder: android.support.v7.app.AlertDialog.Builder,
                         private val customTitleView: AtomicReference<View?>,
                         private val message: String?,
                         private val negativeText: String?,
                         private val negativelistener: DialogInterface.OnClickListener?,
                         private val positiveText: String?,
                         private val positivelistener: DialogInterface.OnClickListener?,
                         private val title: String?) : Callback {
    override fun onSuccess() {
        MainLooper.runOnMainThread(Runnable {
            // The reference is read only when the callback fires, so whatever view it holds at
            // that moment is used.
            val alertBuilder = builder
                    .setCustomTitle(customTitleView.get())
                    .setCancelable(false)
                    .setMessage(message)
                    .setNegativeButton(negativeText, negativelistener)
                    .setPositiveButton(positiveText, positivelistener)
            // A non-null title is also set on the builder, alongside the custom title.
            if (title != null) {
                alertBuilder.setTitle(title)
            }
            activity.alertDialog = alertBuilder.show()
        })
    }

    /**
     * A failed load applies no custom title, leaving only the plain title if one was given.
     */
    override fun onError() {
        MainLooper.runOnMainThread(Runnable {
            val alertBuilder = builder
                    .setCancelable(false)
                    .setMessage(message)
                    .setNegativeButton(negativeText, negativelistener)
                    .setPositiveButton(positiveText, positivelistener)
            if (title != null) {
                alertBuilder.setTitle(title)
            }
            activity.alertDialog = alertBuilder.show()
        })
    }

}
