package com.cyvotor.android.web

import android.content.DialogInterface

class FileChooserDismissListener(val chromeClient: WebViewFragmentChromeClient) : DialogInterface.OnDismissListener {

    // Without a selection the pending file chooser callback is completed with no files
    override fun onDismiss(dialog: DialogInterface?) {
        if (!chromeClient.fragment.mAttachmentPresenter.selectedOption) {
            val callback = chromeClient.fragment.mFilePathCallback
            callback?.onReceiveValue(null)
        }
    }
}
