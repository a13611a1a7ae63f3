/*
 * Dialog button listener that cancels the dialog, which also runs any cancel listener set on it.
 */
package com.cyvotor.android.comments.presenter

import android.content.DialogInterface

internal object FlagCommentCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
    }
}
