/*
 * Static helpers that open the web container activities and, for a loaded page, decide whether to
 * close the host activity. Each launcher builds an Intent whose string keys ("url", "light",
 * "footerPageType", "hasRequiredSurvey", "webViewType", "htmlData") the target activity reads.
 * Survey and embed launches use startActivityForResult, so the caller receives a result under the
 * container's request code. loadJavascriptExitMethod is the closing side of that exchange: it runs
 * a completion script and may return RESULT_OK with "finishedSurvey" set. Survey launches are
 * blocked by a read-only preference, and opening or finishing a survey is logged to analytics.
 */
package com.cyvotor.android.helper

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import android.webkit.ValueCallback
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.model.FooterPageType
import com.cyvotor.android.library.R
import com.cyvotor.android.web.GPDRWebContainerActivity
import com.cyvotor.android.web.WebContainerActivity
import com.cyvotor.android.web.WebViewFragment

/**
 * The library of Helper methods for the webview.
 */
class WebViewHelper {

    companion object {
        val TAG = "WebViewHelper"
        @Suppress("DEPRECATION")
        fun loadJavascriptExitMethod(
                activity: Activity,
                webView: WebViewFragment,
                contentLandingDisabled: Boolean,
                finishedSurvey: Boolean,
                webViewType: WebViewType?) {

            // The script text comes from a string resource, and its evaluated result is compared
            // with "true" below.
            val completeMethodScript = activity.resources.getString(R.string.java_script_complete_method)
            // evaluateJavascript needs KITKAT or later; on older versions nothing runs, so no
            // result is set and the activity stays open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.webview?.evaluateJavascript(completeMethodScript, object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        value?.let {
                            // Either condition is enough: a result of "TRUE" with finishedSurvey
                            // false passes, as does any non-null result with finishedSurvey true.
                            // A null result skips the whole block because of the let.
                            if (value.equals("true", ignoreCase = true) || finishedSurvey) {
                                Log.v(TAG, "javascript value = " + value)
                                // When content landing is enabled, a passing check only logs and
                                // the activity stays open.
                                if (contentLandingDisabled) {
                                    // The activity's own launching intent is reused as the result
                                    // data, with "finishedSurvey" added.
                                    val returnIntent = activity.intent
                                    returnIntent.putExtra("finishedSurvey", true)
                                    activity.setResult(Activity.RESULT_OK, returnIntent)

                                    // Call finish() to get back to the main display.
                                    activity.finish()

                                    // finish() only schedules the close, so the fragment's url and
                                    // type can still be read for the event.
                                    if (webViewType != null && webViewType == WebViewType.Survey) {
                                        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.FINISHED_SURVEY).withProperties(EventProperty.getWebViewEventProperties(webView.url!!, webView.webViewType!!)))
                                    }

                                }
                            }
                        }
                    }
                })
            }
        }

        /**
         * Launches the WebContainerActivity for the given website
         *
         * @param activity the launching activity
         * @param url        for the website
         */
        fun showWebsite(activity: Activity, url: String?) {
            val intent = Intent(activity, WebContainerActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }

        /**
         * Same launch as showWebsite, plus a boolean "light" extra for the container to read.
         */
        fun showLightWebsite(activity: Activity, footerPageType: FooterPageType, url: String?) {
            val intent = Intent(activity, WebContainerActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("light", true)
            activity.startActivity(intent)
        }

        /**
         * Launches the WebContainerActivity for a footer page
         *
         * @param activity the launching activity
         * @param footerPageType   from the footer menu item
         * @param url        for the website
         */
        fun showWebsite(activity: Activity, footerPageType: FooterPageType, url: String?) {
            val intent = Intent(activity, WebContainerActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("footerPageType", footerPageType.toString())
            activity.startActivity(intent)
        }

        /**
         * Launches the WebContainerActivity for a survey
         *
         * @param activity the launching activity
         * @param surveyUrl  for the survey URL
         */
        fun showSurvey(activity: Activity, surveyUrl: String?) {
            // In read-only mode the check shows a toast, and nothing is launched or logged.
            if (!checkIfReadOnly(activity)) {
                Logger.i(TAG, String.format("showSurvey: %s", surveyUrl))
                val intent = Intent(activity, WebContainerActivity::class.java)
                // The survey URL goes through URLHelper.constructUrlFromBaseUrl instead of being
                // passed raw. The type is stored as the enum name string "Survey".
                intent.putExtra("url", URLHelper.constructUrlFromBaseUrl(surveyUrl))
                intent.putExtra("hasRequiredSurvey", true)
                intent.putExtra("webViewType", WebViewType.Survey.toString())
                // The request code routes the container's result, such as the finishedSurvey
                // result above, back to the caller.
                activity.startActivityForResult(intent, WebContainerActivity.WEB_REQUEST_CODE)
                FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.OPENED_SURVEY))
            }
        }

        /**
         * Returns true only when the read-only preference is set, and shows the toast as a side
         * effect.
         */
        private fun checkIfReadOnly(activity: Activity): Boolean {
            if (MyPreferences.getReadOnly()) {
                Toast.makeText(activity, activity.getString(R.string.no_survey_only_read), Toast.LENGTH_LONG).show()
                return true
            }
            return false
        }

        /**
         * Launches the WebContainerActivity with embedded html
         *
         * @param activity the launching activity
         * @param htmlData  for the htmlData
         */
        fun showEmbedView(activity: Activity, htmlData: String?) {
            Logger.i(TAG, String.format("showEmbedView: %s", htmlData))
            val intent = Intent(activity, WebContainerActivity::class.java)
            // No "url" extra is sent, so the container gets its content only from "htmlData".
            intent.putExtra("hasRequiredSurvey", true)
            intent.putExtra("htmlData", htmlData)
            activity.startActivityForResult(intent, WebContainerActivity.WEB_REQUEST_CODE)
        }

        /**
         * Launches the GPDRWebContainerActivity with embedded html
         *
         * @param activity the launching activity
         * @param htmlData  for the htmlData
         */
        fun showGPDREmbedView(activity: Activity, htmlData: String?) {
            // Same flow as showEmbedView, but it targets the GPDR container and uses that
            // container's request code.
            Logger.i(TAG, String.format("showEmbedView: %s", htmlData))
            val intent = Intent(activity, GPDRWebContainerActivity::class.java)
            intent.putExtra("hasRequiredSurvey", true)
            intent.putExtra("htmlData", htmlData)
            activity.startActivityForResult(intent, GPDRWebContainerActivity.GPDR_REQUEST_CODE)
        }

    }
}
