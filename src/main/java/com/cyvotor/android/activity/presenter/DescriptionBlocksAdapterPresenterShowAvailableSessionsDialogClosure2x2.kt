package com.cyvotor.android.activity.presenter

import android.content.DialogInterface

internal object DescriptionBlocksAdapterPresenterShowAvailableSessionsDialogClosure2x2 : DialogInterface.OnClickListener {

    override fun onClick(alertDialog: DialogInterface?, p1: Int) {
        alertDialog!!.dismiss()
    }

}
