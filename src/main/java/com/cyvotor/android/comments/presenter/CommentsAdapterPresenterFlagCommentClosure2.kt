package com.cyvotor.android.comments.presenter

import android.content.DialogInterface

internal object CommentsAdapterPresenterFlagCommentClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
    }
}
