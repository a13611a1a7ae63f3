package com.cyvotor.android.attachments.view

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment

import com.cyvotor.android.attachments.AttachmentsView

interface AttachmentView {

    fun onCameraPermissionRejected()

    fun onReadFilePermissionRejected()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView)

    fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView)

    fun setShowAttachmentsView(show: Boolean)

    fun getFragment(): Fragment?

    fun getActivity(): Activity
}
