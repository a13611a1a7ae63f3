package com.cyvotor.android.gallery.presenter

import android.content.DialogInterface

internal object GalleryPresenterFlagAttachmentClosure2 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
