/*
 * Resolves a video URL that may redirect and loads the final address into an EasyVideoPlayer.
 * loadRedirectVideoUrl works on a background AsyncTask: it reads the Location header of a request
 * that does not follow redirects, and if there is none or it stays on the same host, it falls back
 * to getRedirectUrl. getRedirectUrl follows one 301/302/303 hop and may call itself again. The
 * resulting URL becomes the player source on the main thread. Both paths read
 * FuelCycleApi.cookiesStore, which must be non-null before either runs.
 */
package com.cyvotor.android.helper

import android.annotation.SuppressLint
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.cyvotor.android.api.FuelCycleApi
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

@SuppressLint("StaticFieldLeak")
class VideoHelper{

    val TAG: String = "VideoHelper"

    /**
     * Joins the store's cookies for the URL with ";" into one Cookie header value. An unparseable
     * URL gives an empty header instead of throwing.
     */
    private fun cookieHeaderFor(url: String): String {
        val uri = runCatching { URI(url) }.getOrNull() ?: return ""
        return TextUtils.join(";", FuelCycleApi.cookiesStore!!.get(uri))
    }

    fun loadRedirectVideoUrl(urlString: String, videoView: EasyVideoPlayer) {
        object : AsyncTask<Void, Void, String>() {
            var secondUrl: String? = null

            override fun doInBackground(vararg params: Void?): String? {
                val url = URL(urlString)
                val ucon = url.openConnection() as HttpURLConnection
                // With redirects off, the first hop's Location header can be read instead of being
                // followed silently.
                ucon.instanceFollowRedirects = false
                ucon.setRequestProperty("Cookie", cookieHeaderFor(urlString))
                secondUrl = ucon.getHeaderField("Location")
                if (secondUrl == null || URL(url, secondUrl).host == url.host) {
                    secondUrl = getRedirectUrl(urlString, videoView)
                }
                Logger.i(TAG, String.format("secondUrl: %s", secondUrl))
                // The result travels in the secondUrl field rather than the return value, and
                // onPostExecute reads that field.
                return null
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                // When neither lookup found a URL, the player keeps its current source.
                if (secondUrl != null) {
                    videoView.reset()
                    videoView.setSource(Uri.parse(secondUrl))
                }
            }
        }.execute()
    }


    fun getRedirectUrl(url: String, videoView: EasyVideoPlayer): String? {
        var redirectUrl: String? = null
        try {

            val requestUrl = URL(url)
            var conn = requestUrl.openConnection() as HttpURLConnection
            conn.readTimeout = 60000
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8")
            conn.addRequestProperty("User-Agent", "Mozilla")
            conn.setRequestProperty("Cookie", cookieHeaderFor(url))
            conn.addRequestProperty("Referer", "app-origin.example")
            conn.connectTimeout = 60000

            Logger.i(TAG, "Request URL ... " + url)

            var redirect = false

            // normally, 3xx is redirect
            val status = conn.responseCode
            // Only 301, 302 and 303 are treated as redirects. A 307 or any other code leaves
            // redirectUrl null.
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
                conn = URL(newUrl).openConnection() as HttpURLConnection
                conn.setRequestProperty("Cookie", cookies)
                conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8")
                conn.addRequestProperty("User-Agent", "Mozilla")
                conn.addRequestProperty("Referer", "google.com")

                Logger.i(TAG, "Redirect to URL : $newUrl")
                redirectUrl = newUrl
            }

            var isHTTPS = redirectUrl?.contains("https://")

            if (redirectUrl?.replace("https://", "http://") == url) {

                if(isHTTPS!!){
                    redirectUrl = redirectUrl!!.replace("http://", "https://")
                }

                val ucon = URL(redirectUrl).openConnection() as HttpURLConnection
                ucon.instanceFollowRedirects = false
                ucon.setRequestProperty("Cookie", cookieHeaderFor(redirectUrl!!))
                var secondUrl = ucon.getHeaderField("Location")
                // A missing or same-host Location makes the method recurse on redirectUrl.
                // Otherwise the header value replaces redirectUrl.
                if (secondUrl == null || URL(secondUrl).host == URL(redirectUrl).host) {

                    secondUrl = getRedirectUrl(redirectUrl!!, videoView)
                }

                if (secondUrl != null)
                    redirectUrl = secondUrl

                Logger.i(TAG, String.format("secondUrl: %s", secondUrl))

            }

        }catch (e: Exception){
            // Any network or parse failure is only printed. The method then returns whatever
            // redirectUrl held at that point, which may be null.
            e.printStackTrace()
        }
        return redirectUrl
    }



}
