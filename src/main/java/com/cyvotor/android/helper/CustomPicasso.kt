/*
 * Builds one shared Picasso on first use, whose downloads go through an OkHttp client with a
 * cookie jar backed by PersistentCookieStore. Because with is synchronized, concurrent first calls
 * build only one instance, and later calls ignore their context. Unsuccessful or bodyless HTTP
 * responses become Picasso ResponseExceptions carrying the status code.
 */
package com.cyvotor.android.helper

import android.content.Context
import android.net.Uri

import com.squareup.picasso.Downloader
import com.squareup.picasso.Picasso

import java.net.CookieManager
import java.net.CookiePolicy

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Picasso that loads images with the app's session cookies (images served by the community server need the
 * logged-in session) and follows their redirects.
 */
object CustomPicasso {

    private var picasso: Picasso? = null

    @Synchronized
    fun with(context: Context?): Picasso {
        if (picasso == null) {
            // The application context is kept rather than the caller's, so the singleton holds no
            // activity; a null context on the first call throws.
            val appContext = context!!.applicationContext
            picasso = Picasso.Builder(appContext)
                    .downloader(CookieDownloader(appContext))
                    .build()
        }
        return picasso!!
    }

    private class CookieDownloader(context: Context) : Downloader {

        private val client: OkHttpClient = OkHttpClient.Builder()
                .cookieJar(JavaNetCookieJar(CookieManager(PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL)))
                .build()

        override fun load(uri: Uri, networkPolicy: Int): Downloader.Response {
            val response = client.newCall(Request.Builder().url(uri.toString()).build()).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                // The response is closed before throwing so that its connection is released.
                response.close()
                throw Downloader.ResponseException(response.code().toString() + " " + response.message(),
                        networkPolicy, response.code())
            }
            // The second argument is true when OkHttp answered from its cache.
            return Downloader.Response(body.byteStream(), response.cacheResponse() != null, body.contentLength())
        }

        override fun shutdown() {
            client.dispatcher().executorService().shutdown()
            client.connectionPool().evictAll()
        }
    }
}
