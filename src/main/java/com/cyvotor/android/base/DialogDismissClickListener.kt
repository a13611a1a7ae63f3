/*
 * Dismisses the dialog it is attached to, whichever button was pressed.
 */
package com.cyvotor.android.base

import android.content.DialogInterface

internal object DialogDismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
