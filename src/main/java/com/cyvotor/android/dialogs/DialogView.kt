package com.cyvotor.android.dialogs

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AlertDialog

import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.helper.BusProvider

/**
 * A dialog listing [content]; the picked item is posted on the bus as a [DialogItemClickedEvent]
 * together with the bundle the dialog was created with.
 */
class DialogView(private val activity: Activity, private val content: ArrayList<String>) {

    fun createDialog(bundle: Bundle) {
        AlertDialog.Builder(activity)
                .setItems(content.toTypedArray()) { dialog, which ->
                    dialog.dismiss()
                    BusProvider.post(DialogItemClickedEvent(content[which], bundle))
                }
                .show()
    }
}
