/*
 * Shows either inline HTML or a URL in a WebView and passes the page's file-upload requests to an
 * attachments presenter. Inputs are read from saved state when present, otherwise from fragment
 * arguments, and onSaveInstanceState writes them back under the same keys. The chrome client
 * stores the page's file callback, sets showedFileDialog and opens the picker. The picker's result
 * returns through onActivityResult, which hands the chosen files to the page as URIs or answers
 * with null. The fragment's pause and resume also pause and resume the WebView.
 */
package com.cyvotor.android.web

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.FooterPageType
import com.cyvotor.android.attachments.AttachmentsConfig
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.helper.WebViewType
import com.cyvotor.android.library.R
import java.net.HttpCookie
import java.net.URL

class LightWebViewFragment : FullScreenFragment(), AttachmentView {

    val TAG = "WebViewFragment"

    var url: String? = null
    var webview: WebView? = null
    var footerPageType: FooterPageType? = null
    var htmlData: String? = null
    var hasRequiredSurvey: Boolean = false
    lateinit var mView: View
    override fun onCreateChildView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Logger.i(TAG, "WebViewFragment")
        mView = layoutInflater.inflate(R.layout.web_view, container, false)
        // Saved state wins over arguments, so a restored fragment reuses the values it wrote
        // itself; if both are null the !! throws.
        val args: Bundle = (savedInstanceState ?: arguments)!!
        url = args.getString("url")
        var strFooterPageType = args.getString("footerPageType")
        if (strFooterPageType != null) {
            // valueOf throws IllegalArgumentException for any string that is not a constant name;
            // newInstance never supplies this key, so it only comes from saved state or arguments
            // built elsewhere.
            footerPageType = FooterPageType.valueOf(strFooterPageType)
        }
        Logger.i(TAG, String.format("URL:%s", url))
        htmlData = args.getString("htmlData")
        var type = args.getString("webViewType")
        if (type != null) {
            webViewType = WebViewType.valueOf(type)
        }
        hasRequiredSurvey = args.getBoolean("hasRequiredSurvey")
        if (url != null) {
        }
        this.webview = mView!!.findViewById(R.id.webview) as WebView
        webview!!.settings.javaScriptEnabled = true // enable javascript
        webview!!.settings.loadWithOverviewMode = true
        webview!!.settings.pluginState = WebSettings.PluginState.ON
        webview!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webview!!.settings.allowFileAccess = true
        webview!!.settings.useWideViewPort = true
        webview!!.settings.domStorageEnabled = true
        webview!!.settings.loadWithOverviewMode = true
        webview!!.settings.builtInZoomControls = true
        webview!!.settings.allowFileAccess = true
        // The value is a percentage, so the page starts zoomed to 2.5 times.
        webview!!.setInitialScale(250)
        webview!!.settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)

        webview!!.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?): Boolean {
                // The callback must be answered with files or null, either here through the
                // dismiss listener or later in onActivityResult, before the page can offer another
                // chooser.
                mFilePathCallback = filePathCallback
                showedFileDialog = true
                val attachmentsConfig = AttachmentsConfig()
                attachmentsConfig.enableTakingVideos = false
                attachmentsConfig.enableloadingDocs = false
                // Cancel the pending file chooser when the picker is dismissed without a selection
                mAttachmentPresenter.dialogDismissListener = object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialogInterface: DialogInterface?) {
                        if (!mAttachmentPresenter.selectedOption) {
                            mFilePathCallback?.onReceiveValue(null)
                        }
                    }
                }
                mAttachmentPresenter.onAttachMediaClicked(AttachmentDestination.WebView, attachmentsConfig)
                // Returning true tells the WebView the app is handling the chooser and will
                // complete the callback.
                return true
            }
        }
        webview!!.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.i(WebViewHelper.TAG, "onPageStarted")
            }

            override fun onPageFinished(view: WebView, url: String?) {
                Log.i(WebViewHelper.TAG, "onPageFinished")
                // Skips view updates once the host activity is destroyed; isDestroyed only exists
                // from API 17, hence the version check before calling it.
                if (activity != null && Build.VERSION.SDK_INT >= 17 && activity!!.isDestroyed) {
                    return
                }
                // Hides the empty placeholder after the first page finishes loading.
                setShowEmptyView(false)
                super.onPageFinished(view, url)
            }
        }
        if (htmlData != null) {
            // Only the exact attribute strings match, so width="560" becomes width="1120" and
            // height="315" becomes height="630". The doubled HTML is what gets saved, and after a
            // restore the replacements find nothing left to match, so sizes are not doubled twice.
            htmlData = htmlData?.replace("width=\"560\"", "width=\"1120\"")
            htmlData = htmlData?.replace("height=\"315\"", "height=\"630\"")
            webview!!.loadData(htmlData, "text/html", "UTF-8")
            // Set after loading, this overrides any type read from the bundle for inline HTML.
            webViewType = WebViewType.HTML_DATA
        } else {
            // url can still be null here when neither htmlData nor url was supplied.
            webview!!.loadUrl(url)
        }
        // The cast throws if the fragment has no activity, so this relies on view creation
        // happening while the fragment is attached.
        KeyboardHelper.hideSoftKeyboard(activity as Activity)
        return mView
    }

    /**
     * Returns true only when the WebView had history and stepped back, telling the caller the back
     * press was consumed.
     */
    fun onBackPressed(): Boolean {
        var canGoBack = false
        if (webview != null) {
            if (webview!!.canGoBack()) {
                canGoBack = true
                webview!!.goBack()
            }
        }
        return canGoBack
    }

    override fun onPause() {
        super.onPause()
        webview?.onPause()
        // pauseTimers acts on all WebViews in the process, not just this one.
        webview?.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        // Timers are resumed before the view, the reverse of onPause.
        webview?.resumeTimers()
        webview?.onResume()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // These keys must match the ones onCreateChildView reads, or a restored fragment loses its
        // content.
        savedInstanceState!!.putString("url", url)
        savedInstanceState.putString("footerPageType", footerPageType?.toString())
        savedInstanceState.putString("htmlData", htmlData)
        savedInstanceState.putString("webViewType", webViewType?.toString())
        savedInstanceState.putBoolean("hasRequiredSurvey", hasRequiredSurvey)
        super.onSaveInstanceState(savedInstanceState)
    }

    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * The attachments presenter opens its picker through this fragment, so picker results arrive
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick still enters while a chooser is pending. For example, RESULT_CANCELED
        // with showedFileDialog true gives an empty attachment list, so the page receives null.
        if (resultCode == Activity.RESULT_OK || showedFileDialog) {
            try {
                mAttachmentPresenter.onActivityResult(requestCode, resultCode, data)
                if (mAttachmentPresenter.attachments != null && !mAttachmentPresenter.attachments.isEmpty()) {
                    val urisArrayList = AttachmentsHelper.getUrisFromFiles(mAttachmentPresenter.attachments)
                    // The page's callback takes an Array<Uri>, so the helper's list is converted
                    // to an array.
                    val uris = urisArrayList.toTypedArray()
                    mFilePathCallback?.onReceiveValue(uris)
                    // Clears the presenter's list so the next chooser does not resend the same
                    // files.
                    mAttachmentPresenter.removeAttachments()
                    showedFileDialog = false;
                } else if (showedFileDialog) {
                    mFilePathCallback?.onReceiveValue(null)
                    showedFileDialog = false;
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles showing attachment view if there will be attachments or not
     *
     * @param show Boolean value to determine whether someone is going to attach files or not
     */
    override fun setShowAttachmentsView(show: Boolean) {

    }

    /**
     * True between opening a chooser and answering its callback in onActivityResult.
     */
    private var showedFileDialog = false;
    override fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
    }

    override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {

    }

    override fun getFragment(): Fragment? {
        return this
    }

    override fun onCameraPermissionRejected() {

    }

    override fun onReadFilePermissionRejected() {

    }

    /**
     * Created when the fragment is constructed, with this fragment as its view, so it exists
     * before any chooser opens.
     */
    private var mAttachmentPresenter = AttachmentsPresenter(this)

    /**
     * Read from the bundle, or forced to HTML_DATA when inline HTML is loaded.
     */
    var webViewType: WebViewType? = null

    companion object {
        private const val TAG = "WebViewFragment"

        /**
         * Sets only url, hasRequiredSurvey and htmlData, so footerPageType and webViewType start
         * out null.
         */
        fun newInstance(url: String?, hasRequiredSurvey: Boolean, htmlData: String?): LightWebViewFragment {
            val args = Bundle()
            args.putString("url", url)
            args.putBoolean("hasRequiredSurvey", hasRequiredSurvey)
            args.putString("htmlData", htmlData)
            val fragment = LightWebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun setupCookie(url: String) {
        val cookieManager = CookieManager.getInstance()
        val urlWeb = URL(url)
        val baseUrl = urlWeb.protocol + "://" + urlWeb.host
        val cookies = FuelCycleApi.cookiesStore?.cookies
        for (cookie: HttpCookie in cookies!!) {
            if (cookie.name.contains("JSESSION")) {
                Logger.i(TAG, String.format("setting cookie: %s", cookie.name))
                val strCookie = String.format("%s=%s", cookie.name, cookie.value)
                cookieManager.setCookie(baseUrl, strCookie)
            }
        }
        cookieManager.setAcceptCookie(true)
    }
}
