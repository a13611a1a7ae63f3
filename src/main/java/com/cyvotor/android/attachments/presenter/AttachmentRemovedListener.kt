/*
 * Relays attachment-removal callbacks from the attachments view to the presenter, running each
 * removal on the activity's UI thread.
 */
package com.cyvotor.android.attachments.presenter

import com.cyvotor.android.attachments.AttachmentsView

class AttachmentRemovedListener(private val presenter: AttachmentsPresenter) :
    AttachmentsView.RemoveAttachmentListener {
    override fun onRemovedAttachment(attachmentView: AttachmentsView.AttachmentView) {
        // runOnUiThread runs immediately when already on the UI thread; otherwise it queues the
        // removal there.
        presenter.mView.activity.runOnUiThread {
            presenter.removeAttachment(attachmentView)
        }
    }
}
