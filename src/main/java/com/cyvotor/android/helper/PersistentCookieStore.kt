/*
 * Each cookie is stored as one JSON string keyed by host, domain, path and name. Every public
 * method is synchronized per instance and reads preferences directly. All reads go through
 * storedCookies, which decodes every entry and deletes expired or unreadable ones as it goes.
 * Expiry is persisted as an absolute time and turned back into maxAge on decode.
 */
package com.cyvotor.android.helper

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * A [CookieStore] that keeps the cookies in SharedPreferences, so the session survives app restarts.
 * Every instance works on the same preferences file.
 */
class PersistentCookieStore(context: Context?) : CookieStore {

    companion object {
        private const val TAG = "PersistentCookieStore"
        private const val COOKIE_PREFS = "CookiePrefsFile"
    }

    private val preferences: SharedPreferences =
            context!!.applicationContext.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE)

    @Synchronized
    override fun add(uri: URI?, cookie: HttpCookie) {
        // Host falls back to the cookie's domain and then to an empty string, so a null uri still
        // yields a key.
        val host = uri?.host ?: cookie.domain ?: ""
        if (cookie.domain == null) {
            cookie.domain = host
        }
        if (cookie.path == null) {
            cookie.path = "/"
        }
        val key = cookieKey(host, cookie)
        // An expired cookie stores nothing and deletes any entry under the same key.
        if (cookie.hasExpired()) {
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, encode(host, cookie)).apply()
        }
    }

    @Synchronized
    override fun get(uri: URI): List<HttpCookie> {
        val host = uri.host ?: return ArrayList()
        // A cookie matches when it was received from this host, or when its domain equals the host
        // or is a parent of it.
        return storedCookies().filter { (cookieHost, cookie) ->
            cookieHost.equals(host, ignoreCase = true) || domainMatches(cookie.domain, host)
        }.map { it.second }
    }

    /**
     * All stored cookies. Clearing the returned list clears the store (the logout clears the cookies that way).
     */
    @Synchronized
    override fun getCookies(): MutableList<HttpCookie> {
        // Returns a copy whose clear also wipes the whole preferences file; other edits to the
        // list do not reach the store.
        return object : ArrayList<HttpCookie>(storedCookies().map { it.second }) {
            override fun clear() {
                super.clear()
                this@PersistentCookieStore.removeAll()
            }
        }
    }

    @Synchronized
    override fun getURIs(): List<URI> {
        return storedCookies().map { it.first }.distinct().map { URI("http", it, null, null) }
    }

    @Synchronized
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean {
        // Rebuilds the key with the same host fallback as add, and returns false when no entry has
        // that key.
        val host = uri?.host ?: cookie.domain ?: ""
        val key = cookieKey(host, cookie)
        if (!preferences.contains(key)) {
            return false
        }
        preferences.edit().remove(key).apply()
        return true
    }

    @Synchronized
    override fun removeAll(): Boolean {
        val hadCookies = preferences.all.isNotEmpty()
        preferences.edit().clear().apply()
        return hadCookies
    }

    /**
     * The stored, unexpired cookies paired with the host they were received from. Expired ones are dropped.
     */
    private fun storedCookies(): List<Pair<String, HttpCookie>> {
        val cookies = ArrayList<Pair<String, HttpCookie>>()
        val editor = preferences.edit()
        var changed = false
        for ((key, value) in preferences.all) {
            // Non-string values and JSON that fails to decode count as unreadable and are removed.
            val decoded = (value as? String)?.let { decode(it) }
            if (decoded == null || decoded.second.hasExpired()) {
                editor.remove(key)
                changed = true
            } else {
                cookies.add(decoded)
            }
        }
        if (changed) {
            editor.apply()
        }
        return cookies
    }

    private fun domainMatches(domain: String?, host: String): Boolean {
        if (domain == null) {
            return false
        }
        // A leading dot is stripped, so domain .a.b matches host a.b itself and any host ending in
        // .a.b; HttpCookie.domainMatches is tried last.
        val bareDomain = domain.removePrefix(".")
        return host.equals(bareDomain, ignoreCase = true)
                || host.endsWith(".$bareDomain", ignoreCase = true)
                || HttpCookie.domainMatches(domain, host)
    }

    private fun cookieKey(host: String, cookie: HttpCookie): String {
        // Host, domain, path and name together identify an entry, so the same name under another
        // path is stored separately.
        return host + "|" + cookie.domain + "|" + cookie.path + "|" + cookie.name
    }

    private fun encode(host: String, cookie: HttpCookie): String {
        val json = JSONObject()
        json.put("host", host)
        json.put("name", cookie.name)
        json.put("value", cookie.value)
        json.put("domain", cookie.domain)
        json.put("path", cookie.path)
        json.put("secure", cookie.secure)
        json.put("httpOnly", cookie.isHttpOnly)
        json.put("version", cookie.version)
        // maxAge counts from the creation of the HttpCookie, so store the absolute expiry time
        json.put("expiresAt", if (cookie.maxAge < 0) -1L else System.currentTimeMillis() + cookie.maxAge * 1000)
        return json.toString()
    }

    private fun decode(encoded: String): Pair<String, HttpCookie>? {
        return try {
            val json = JSONObject(encoded)
            val cookie = HttpCookie(json.getString("name"), json.optString("value", ""))
            cookie.domain = json.optString("domain", null)
            cookie.path = json.optString("path", null)
            cookie.secure = json.optBoolean("secure", false)
            cookie.isHttpOnly = json.optBoolean("httpOnly", false)
            cookie.version = json.optInt("version", 0)
            val expiresAt = json.optLong("expiresAt", -1L)
            if (expiresAt >= 0) {
                // Remaining seconds are recomputed from now and floored at zero, so a cookie past
                // expiry decodes as expired; 90 s left gives maxAge 90.
                cookie.maxAge = Math.max(0L, (expiresAt - System.currentTimeMillis()) / 1000)
            }
            Pair(json.getString("host"), cookie)
        } catch (e: Exception) {
            // A parse failure is logged and becomes null, which storedCookies then deletes.
            Logger.e(TAG, e)
            null
        }
    }
}
