package com.cyvotor.android.base

import android.content.DialogInterface

internal object BaseActivityShowAlertDialogWithDismissClosure2 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
