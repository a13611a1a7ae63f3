/*
 * Hosts one web fragment in a fragment container screen, choosing a light or a full web view
 * fragment. The URL, HTML data, survey flag, view type and light flag are read back from a saved
 * bundle in onRetrievedOnSavedInstance. getFragment and getFragmentArguments then use them, and
 * until that restore runs they see null or false.
 */
package com.cyvotor.android.web

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import com.cyvotor.android.base.presenter.BasePresenter

/**
 * This is WebViewFragment container to present WebViewFragment into in case we to open screen for url
 */
open class WebContainerActivity : FragmentContainerActivity() {
    var webFragment: Fragment? = null
    private var hasRequiredSurvey: Boolean = false

    override fun getFragment(): Fragment {
        // The light flag only comes from the saved bundle's "light" key, so when it is absent the
        // full WebViewFragment is built.
        if (light) {
            this.webFragment = LightWebViewFragment.newInstance(url, hasRequiredSurvey, htmlData)
            return webFragment as LightWebViewFragment
        }
        this.webFragment = WebViewFragment.newInstance(url, hasRequiredSurvey, htmlData)
        return webFragment as WebViewFragment
    }

    private var url: String? = null
    private var light:Boolean = false
    private var htmlData: String?=null
    private var webViewType : String? = null

    /**
     * The light flag is not written here, only the URL, HTML data, survey flag and view type.
     */
    override fun getFragmentArguments(): Bundle {
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("htmlData",htmlData)
        bundle.putBoolean("hasRequiredSurvey",hasRequiredSurvey)
        bundle.putString("webViewType",webViewType)
        return bundle
    }

    override fun onRetrievedOnSavedInstance(onSavedInstance: Bundle?) {
        if (onSavedInstance != null) {
            this.url = onSavedInstance.getString("url")
            this.htmlData = onSavedInstance.getString("htmlData")
            this.webViewType = onSavedInstance.getString("webViewType")
            this.hasRequiredSurvey = onSavedInstance.getBoolean("hasRequiredSurvey")
            // Missing boolean keys read as false here, for this flag and for hasRequiredSurvey.
            this.light = onSavedInstance.getBoolean("light",false)
        }
    }

    override fun getResourceLayout(): Int? {
        return null
    }

    override fun getPresenter(): BasePresenter? {
        return null
    }

    companion object {
        /**
         * The private setter leaves this at 1 for outside callers.
         */
        var WEB_REQUEST_CODE = 1
            private set
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }
}
