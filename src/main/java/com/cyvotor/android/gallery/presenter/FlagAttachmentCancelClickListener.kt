/*
 * Dialog button listener that cancels the dialog, whatever button index it receives.
 */
package com.cyvotor.android.gallery.presenter

import android.content.DialogInterface

internal object FlagAttachmentCancelClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
