/*
 * Handles the WebView's file-input requests through the fragment's attachment picker instead of
 * the system chooser. It stores the callback and a shown flag on the fragment, turns off video and
 * document options, and sets a dismiss listener before opening the picker.
 */
package com.cyvotor.android.web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.cyvotor.android.attachments.AttachmentsConfig
import com.cyvotor.android.helper.AttachmentDestination

class WebViewFragmentChromeClient(val fragment: WebViewFragment) : WebChromeClient() {
  override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
    fragment.mFilePathCallback = filePathCallback
    fragment.showedFileDialog = true
    val attachmentConfig = AttachmentsConfig()
    attachmentConfig.enableTakingVideos = false
    attachmentConfig.enableloadingDocs = false
    fragment.mAttachmentPresenter.dialogDismissListener = FileChooserDismissListener(chromeClient = this)
    fragment.mAttachmentPresenter.onAttachMediaClicked(AttachmentDestination.WebView, attachmentConfig)
    // True tells the WebView this client now owns the callback.
    return true
  }
}
