/*
 * Resolves where the fragment's URL finally leads after redirects, then passes that result on to
 * RedirectResolveTask. doInBackground runs off the main thread: it opens a connection, adds stored
 * cookies only for the configured base host, reads the stream, and returns the final URL or null.
 * onPostExecute then starts the resolve step with that value.
 */
package com.cyvotor.android.web

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.Logger

import java.net.MalformedURLException
import java.net.URL

@SuppressLint("StaticFieldLeak")
internal class RedirectCheckTask(val fragment: WebViewFragment) : AsyncTask<Void, Void, String>() {

    override fun doInBackground(vararg params: Void): String? {
        var redirectedLink: String?

        try {
            val url = URL(fragment.url)
            val con = url
                    .openConnection()
            println("orignal url: " + con.url)
            // Cookies are sent only when the host matches the base host and the fragment has no
            // footer page type.
            if (isBaseUrlHost(url.host) && fragment.footerPageType == null) {
                FuelCycleApi.cookiesStore!!
                        .cookies
                        .forEach { httpCookie ->
                            con.addRequestProperty("Cookie", httpCookie.name + "=" + httpCookie.value)
                        }
            }
            con.connect()
            println("connected url: " + con.url)
            val inputStream = con.inputStream //This line change the connection URL to redirect URL
            // Read after the input stream is opened, so it holds the final address rather than the
            // requested one.
            redirectedLink = con.url.toString()
            println("redirected url: " + redirectedLink)
            inputStream.close()
        } catch (e: Exception) {
            Logger.e(fragment.TAG, e)
            // Any failure, such as a malformed URL or an IO error, gives null, which is still
            // forwarded.
            redirectedLink = null
        }

        return redirectedLink
    }

    private fun isBaseUrlHost(host: String?): Boolean {
        // A null or empty host never matches.
        if (host.isNullOrEmpty()) return false
        val baseHost = try {
            URL(ConfigHelper.baseUrl).host
        } catch (e: MalformedURLException) {
            // Handles a base URL without a scheme: "example.com:8080/app" becomes
            // "example.com:8080", then "example.com".
            ConfigHelper.baseUrl.substringBefore('/').substringBefore(':')
        }
        return host.equals(baseHost, ignoreCase = true)
    }

    override fun onPostExecute(url: String?) {
        super.onPostExecute(url)
        // Runs even when url is null, leaving that case to RedirectResolveTask.
        RedirectResolveTask(task = this, url = url).execute()

    }
}
