/*
 * Shows either a web page or an inline HTML snippet in a full-screen fragment, and watches
 * navigation to tell when a survey or reply flow has ended. onCreateChildView reads its arguments
 * or saved state and copies session cookies into the WebView's CookieManager for the configured
 * host. It then configures the WebView and either loads the HTML directly, loads a survey URL, or
 * hands a URL without a survey id to RedirectCheckTask. The WebViewClient records the first
 * started URL and compares hosts when a page finishes, then calls the JavaScript exit helper. File
 * chooser results come back through onActivityResult and are passed to mFilePathCallback.
 */
package com.cyvotor.android.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.FooterPageType
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.helper.WebViewType
import com.cyvotor.android.library.R
import java.net.HttpURLConnection
import java.net.URL

/**
 * Implements AttachmentView so that the AttachmentsPresenter can deliver picked files here, and
 * most of those view callbacks are left empty.
 */
class WebViewFragment : FullScreenFragment(), AttachmentView {

    lateinit var mView: View
    var webview: WebView? = null
    val TAG: String = "WebViewFragment"
    
    var url: String? = null
    var hasRequiredSurvey: Boolean = false

    var footerPageType: FooterPageType? = null
    var htmlData: String? = null
    var webViewType: WebViewType? = null
    /**
     * Holds the first URL seen by onPageStarted. It is set once and never reset in this class, so
     * it keeps the host that hasFinishedSurvey compares later pages against.
     */
    private var urlAfterPageFinishedLoading: String? = null
    /**
     * Set when a login page load is stopped, and passed to the JavaScript exit helper on every
     * finished page.
     */
    var stoppedViewing: Boolean = false

    override fun onCreateChildView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        Logger.i(TAG, "WebViewFragment")

        mView = layoutInflater.inflate(R.layout.web_view, container, false)

        // Saved state takes priority over the creation arguments, so a recreated fragment restores
        // what onSaveInstanceState wrote. If neither is present, the !! throws.
        val args = (savedInstanceState ?: arguments)!!
        url = args.getString("url")

        val footerPageString = args.getString("footerPageType")
        // valueOf throws IllegalArgumentException when the stored name matches no FooterPageType
        // constant.
        footerPageString?.let { footerPageType = FooterPageType.valueOf(footerPageString) }
        Logger.i(TAG, String.format("URL:%s", url))

        htmlData = args.getString("htmlData")
        var webViewTypeString = args.getString("webViewType")
        webViewTypeString?.let { webViewType = WebViewType.valueOf(webViewTypeString) }

        hasRequiredSurvey = args.getBoolean("hasRequiredSurvey")

        // Session cookies are copied only for pages that are not footer pages.
        if (url != null && footerPageType == null) {
            setupCookie(url!!)
        }

        webview = mView.findViewById(R.id.webview)
        val wv = webview!!
        wv.settings.javaScriptEnabled = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.pluginState = WebSettings.PluginState.ON
        wv.settings.javaScriptCanOpenWindowsAutomatically = true
        wv.settings.allowFileAccess = true
        wv.settings.useWideViewPort = true
        wv.settings.domStorageEnabled = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.builtInZoomControls = true
        wv.settings.allowFileAccess = true

        // The value is a percentage, so content starts at 2.5 times scale.
        wv.setInitialScale(250)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wv.settings.safeBrowsingEnabled = false
        }
        wv.settings.defaultZoom = WebSettings.ZoomDensity.CLOSE
        
        wv.webChromeClient = WebViewFragmentChromeClient(this)
        wv.webViewClient = object: WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Only the first started URL is kept, and later redirects don't overwrite it, so
                // the comparison host stays the original one.
                if (urlAfterPageFinishedLoading == null) {
                    urlAfterPageFinishedLoading = url
                }
                // Any URL containing .com/login is not loaded, and the flag carries that fact to
                // the exit helper.
                if (url!!.contains(".com/login")) {
                    view.stopLoading()
                    stoppedViewing = true
                }
                super.onPageStarted(view, url, favicon)
                Log.i(WebViewHelper.TAG, "onPageStarted")
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // Since there is a redirect at the end of a survey,
                // we need to check the url that we are navigating away
                // so that we can determine whether or not the survey or SMS was
                // fully completed or if the user exited prior to completion.
                // To determine this, we check the original url domain with the current one.
                // If they are different,then the survey or reply prompt is complete.
                var finishedSurvey = false
                // Inline HTML has no host to compare, so completion is checked only for URL loads.
                if (htmlData == null) {
                    finishedSurvey = hasFinishedSurvey(url!!)
                }
                Log.i(WebViewHelper.TAG, "onPageFinished")
                if (activity != null) {
                    // Skips the exit script when the hosting activity is already destroyed.
                    // isDestroyed exists only from API 17.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity!!.isDestroyed) {
                        return
                    }
                    WebViewHelper.loadJavascriptExitMethod(activity!!, this@WebViewFragment, true,
                            stoppedViewing, webViewType)
                }
                this@WebViewFragment.setShowEmptyView(false)
                super.onPageFinished(view, url)
            }
        }

        if (htmlData != null) {
            // enlarge embedded player dimensions
            htmlData = htmlData!!.replace("width=\"560\"", "width=\"1120\"")
            htmlData = htmlData!!.replace("height=\"315\"", "height=\"630\"")
            wv.loadData(htmlData, "text/html", "UTF-8")
            // This overwrites any restored type, so an HTML page always comes back as HTML_DATA
            // after recreation.
            webViewType = WebViewType.HTML_DATA
        } else if (!url!!.contains("surveyId")) {
            // Urls without a survey id are loaded through an async task.
            val asyncTask = RedirectCheckTask(this@WebViewFragment)
            asyncTask.execute()
        } else {
            // Clears every cookie before a /v2/login URL, including those setupCookie added above,
            // so the page loads without a stored session.
            if (url?.contains("/v2/login") == true) {
                CookieManager.getInstance().removeAllCookie()
            }
            wv.loadUrl(url)

            // Requires webViewType to be set. newInstance does not set it, so callers must add it
            // to the arguments.
            FCApp.analyticsManager?.logEvent(EventDetails(EventName.WEB_VIEW)
                    .withProperties(EventProperty.getWebViewEventProperties(this.url!!, this.webViewType!!)))
        }

        KeyboardHelper.hideSoftKeyboard(activity)

        return mView
    }

    fun hasFinishedSurvey(url: String): Boolean {
        urlAfterPageFinishedLoading ?: return false
        val savedUrl = URL(urlAfterPageFinishedLoading)
        return !url.contains(savedUrl.host)
    }

    /**
     * Returns true when web history consumed the back press, so the caller should not close the
     * screen.
     */
    fun onBackPressed() : Boolean {
        val wv = webview
        if (wv != null && wv.canGoBack()) {
            wv.goBack()
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // pauseTimers affects every WebView in the process, so it is paired with resumeTimers in
        // onResume.
        webview?.onPause()
        webview?.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        webview?.resumeTimers()
        webview?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keys match those read in onCreateChildView, and enums are stored by name so that
        // valueOf can restore them.
        outState!!.putString("url", url)
        outState.putString("footerPageType", footerPageType?.toString())
        outState.putString("htmlData", htmlData)
        outState.putString("webViewType", webViewType?.toString())
        outState.putBoolean("hasRequiredSurvey", hasRequiredSurvey)
        super.onSaveInstanceState(outState)
    }

    override fun onCameraPermissionRejected() {

    }

    override fun onReadFilePermissionRejected() {

    }

    override fun getFragment(): Fragment? {
        return this
    }

    /**
     * Pending file chooser callback. onActivityResult answers it with the selected URIs or with
     * null.
     */
    internal var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Marks that a chooser is open, so a cancelled result still answers the callback with null.
     */
    internal var showedFileDialog: Boolean = false
    internal var mAttachmentPresenter: AttachmentsPresenter = AttachmentsPresenter(this)

    override fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
    }

    override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
    }

    override fun setShowAttachmentsView(show: Boolean) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for successful results, and for any result while a file dialog is open, so a cancel
        // still reaches the callback.
        if (resultCode == Activity.RESULT_OK || showedFileDialog) {
            try {
                mAttachmentPresenter.onActivityResult(requestCode, resultCode, data)
                if (mAttachmentPresenter.attachments != null && mAttachmentPresenter.attachments!!.isNotEmpty()) {
                    // Picked attachments become URIs and are handed to the page, then cleared from
                    // the presenter so the next pick starts empty.
                    val results: ArrayList<Uri> = AttachmentsHelper.getUrisFromFiles(mAttachmentPresenter.attachments)
                    mFilePathCallback?.onReceiveValue(results.toTypedArray())
                    mAttachmentPresenter.removeAttachments()
                    showedFileDialog = false
                } else if (showedFileDialog) {
                    mFilePathCallback?.onReceiveValue(null)
                    showedFileDialog = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupCookie(urlString: String) {
        val cookieManager = CookieManager.getInstance()

        val urlObj = URL(urlString)
        // Cookies go only to the configured API host. The base URL keeps just the scheme and host,
        // dropping any path and port.
        if (!isConfiguredHost(urlObj.host)) return
        var baseUrl = String.format("%s://%s", urlObj.protocol, urlObj.host)

        val store = FuelCycleApi.cookiesStore!!

        val cookies = store.cookies

        for (cookie in cookies) {
            // Copies only cookies whose name contains JSESSION, each one as name=value.
            if (cookie.name.contains("JSESSION")) {
                Logger.i(TAG, "setting cookie: " + cookie.name)
                cookieManager.setCookie(baseUrl, String.format("%s=%s", cookie.name, cookie.value))
            }
        }
        cookieManager.setAcceptCookie(true)
    }

    /**
     * Makes blocking network calls, so it must run off the main thread. It returns the Location
     * target of a 301, 302 or 303 response, or null for any other status or on any exception.
     */
    fun getRedirectUrl(url: String): String? {
        var redirectURL: String? = null
        try {
            val requestUrl = URL(url)
            val conn = requestUrl.openConnection() as HttpURLConnection
            // Both timeouts are in milliseconds, giving 60 seconds each for reading and
            // connecting.
            conn.readTimeout = 60000
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8")
            // Stored API cookies are joined with ";" and sent only to the configured host for
            // pages that are not footer pages.
            if (isConfiguredHost(requestUrl.host) && footerPageType == null) {
                val cookieStore = FuelCycleApi.cookiesStore!!
                val cookies = cookieStore.cookies
                conn.setRequestProperty("Cookie", TextUtils.join(";", cookies))
            }
            conn.connectTimeout = 60000
            Logger.i(TAG, "Request URL ... " + url)
            var redirect = false
            // Reading responseCode sends the request. HttpURLConnection follows redirects within
            // the same protocol by default, so a 3xx seen here usually means a switch between http
            // and https.
            val status = conn.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true
            }
            Logger.i(TAG, "Response Code ... $status")
            if (redirect) {
                // get redirect url from "location" header field
                val newUrl = conn.getHeaderField("Location")
                // get the cookie if need, for login
                val cookies = conn.getHeaderField("Set-Cookie")
                // open the new connection again
                val newConn = URL(newUrl).openConnection() as HttpURLConnection
                newConn.setRequestProperty("Cookie", cookies)
                newConn.addRequestProperty("Accept-Language", "en-US,en;q=0.8")
                newConn.addRequestProperty("User-Agent", "Mozilla")
                Logger.i(TAG, "Redirect to URL : $newUrl")
                redirectURL = newUrl
            }
            val isHTTPS = redirectURL?.contains("https://")
            if (redirectURL?.replace("https://", "http://") == url) {
                if (isHTTPS!!) {
                    redirectURL = redirectURL!!.replace("http://", "https://")
                }
                val ucon = URL(redirectURL).openConnection() as HttpURLConnection
                // With redirect following off, getHeaderField returns this response's own Location
                // rather than following it to the final page.
                ucon.instanceFollowRedirects = false
                if (isConfiguredHost(URL(redirectURL).host)) {
                    val cookiesStore = FuelCycleApi.cookiesStore!!
                    val cookies = cookiesStore.cookies
                    ucon.setRequestProperty("Cookie", TextUtils.join(";", cookies))
                }
                var secondUrl: String? = ucon.getHeaderField("Location")
                // When there is no further redirect, or it stays on the same host, the method
                // recurses on the https address. If that recursion yields null, the https address
                // is kept.
                if (secondUrl == null || URL(secondUrl).host == URL(redirectURL).host) {
                    secondUrl = getRedirectUrl(redirectURL!!)
                }
                redirectURL = secondUrl ?: redirectURL
                Logger.i(TAG, String.format("secondUrl: %s", secondUrl))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return redirectURL
    }

    private fun isConfiguredHost(host: String?): Boolean {
        // The host comparison ignores case. If the base URL has no host, every host counts as not
        // configured.
        val baseHost = Uri.parse(ConfigHelper.baseUrl).host ?: return false
        return host != null && host.equals(baseHost, ignoreCase = true)
    }

    companion object {
        private val TAG = "WebViewFragment"

        /**
         * Creates a new fragment with the passed in arguments
         */
        fun newInstance(url: String?, hasRequiredSurvey: Boolean, htmlData: String?): WebViewFragment {
            // These keys are the ones onCreateChildView reads. footerPageType and webViewType are
            // left unset here.
            val b = Bundle()
            b.putString("url", url)
            b.putBoolean("hasRequiredSurvey", hasRequiredSurvey)
            b.putString("htmlData", htmlData)
            val wvf = WebViewFragment()
            wvf.arguments = b
            return wvf
        }
    }
}
