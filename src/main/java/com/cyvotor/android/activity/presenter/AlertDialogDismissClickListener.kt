package com.cyvotor.android.activity.presenter

import android.content.DialogInterface

internal object AlertDialogDismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(alertDialog: DialogInterface?, p1: Int) {
        alertDialog!!.dismiss()
    }

}
