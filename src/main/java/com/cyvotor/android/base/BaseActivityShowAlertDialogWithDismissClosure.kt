/*
 * A single shared dialog button listener that just dismisses the dialog, and does nothing when the
 * dialog is null.
 */
package com.cyvotor.android.base

import android.content.DialogInterface

internal object BaseActivityShowAlertDialogWithDismissClosure : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
