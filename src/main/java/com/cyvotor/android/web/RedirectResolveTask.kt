package com.cyvotor.android.web

import android.os.AsyncTask
import android.webkit.CookieManager
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.helper.WebViewType
import com.cyvotor.android.library.R

import java.net.URLEncoder

internal class RedirectResolveTask(val task: RedirectCheckTask, val url: String?) : AsyncTask<Void, Void, String>() {

    override fun doInBackground(vararg params: Void): String? {
        var redirectUrl = url?.let { task.fragment.getRedirectUrl(it) }
        if (redirectUrl == null) {
            redirectUrl = url
        }

        return redirectUrl
    }

    override fun onPostExecute(redirectUrl: String?) {
        super.onPostExecute(redirectUrl)
        var newUrl: String? = redirectUrl
        if ((redirectUrl != null && (redirectUrl.contains(".docx") ||
                        redirectUrl.contains(".doc") ||
                        redirectUrl.contains(".pdf") ||
                        redirectUrl.contains(".csv") ||
                        redirectUrl.contains(".xls") ||
                        redirectUrl.contains(".xlsx") ||
                        redirectUrl.contains(".pptx") ||
                        redirectUrl.contains(".ppt") ||
                        redirectUrl.contains(".xlsb")))) {
            newUrl = String.format("https://docs.google.com/gview?embedded=true&url=%s", URLEncoder.encode(redirectUrl))
            println("newUrl: " + redirectUrl)
            task.fragment.webViewType = WebViewType.File
        }
        if (redirectUrl == null) {
            Toast.makeText(task.fragment.activity, task.fragment.getString(R.string.cannot_load_page), Toast.LENGTH_LONG).show()
        } else {
            if (newUrl != null && newUrl.contains("/v2/login")) {
                CookieManager.getInstance().removeAllCookie()
            }
            task.fragment.webview!!.loadUrl(newUrl)

            //Check the web view type only if it's null.
            //This is because if it's null, then we are dealing with a link, not a file.
            //If it's a file, then the web view type would have been already initialized to file in this method.
            if (task.fragment.webViewType == null) {
                task.fragment.webViewType = WebViewType.Link
            }

            //Report the web view history, if url is not null.
            if (url != null) {
                FCApp.analyticsManager?.let {
                    it.logEvent(EventDetails(name = EventName.WEB_VIEW).withProperties(EventProperty.getWebViewEventProperties(url = url, webViewType = task.fragment.webViewType!!)));
                }
            }
        }
        task.fragment.setShowEmptyView(false)
    }
}
