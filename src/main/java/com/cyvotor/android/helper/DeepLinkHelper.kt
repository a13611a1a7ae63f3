/*
 * Routes incoming deep links either to an in-app screen or into a login flow. processLink splits
 * the URL path into segments and looks for the "passwordless", "userContentModule" and "content"
 * markers. A passwordless token goes through preAuthEmailToken, which exchanges it for a secret
 * token, and then loginWithToken, which runs a pre-login request and a container login before
 * handing off to push handling or launchHomeActivity. The companion object holds shared state:
 * processedUrls records whether a link was acted on, and isComingFromBranch flags a passwordless
 * link until preAuthEmailToken resets it.
 */
package com.cyvotor.android.helper

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.activity.MemberForumActivity
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.PreLogin
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.login.MultiTenantIntroActivity
import com.cyvotor.android.push.PushNotificationHelper
import java.net.URL
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeepLinkHelper {
    companion object {
        private var TAG = "DeepLinkHelper"
        val CONTAINER_LOGIN_CODE = 50
        val DEEP_LINK_ACTIVITY_CODE = 1347
        /**
         * Each link is stored as false on entry and set to true only when a content or
         * userContentModule branch returns, so passwordless links stay false.
         */
        var processedUrls = HashMap<String, Boolean>()
        var isComingFromBranch = false

        fun processLink(activity: Activity, link: String) {
            processedUrls[link] = false
            // Splitting keeps the leading empty segment, so "/x/passwordless/y/T" gives ["", "x",
            // "passwordless", "y", "T"], with the marker at index 2 and the token at index 4.
            val parts = URL(link).path.split("/")
            parts.forEachIndexed { index, part ->
                if (part == "passwordless" && index + 2 < parts.size) {
                    isComingFromBranch = true
                    val token = parts[index + 2]
                    Log.i(TAG, "PasswordLessToken received")
                    FCApp.getAnalyticsManager()?.logEvent(
                        EventDetails(EventName.DEEP_LINK)
                            .withProperties(
                                arrayListOf(
                                    EventProperty.getDeepLinkProperties(EventProperty.DEEP_LINK_PROPERTY.MAGIC_LINK)
                                )
                            )
                    )
                    preAuthEmailToken(activity, token)
                }
                // Only the first content-style marker is acted on, because this branch and the
                // next one both return from processLink.
                if (part == "userContentModule" && index + 1 < parts.size) {
                    val contentId = parts[index + 1]
                    Log.i(TAG, "ContentId: $contentId")
                    if (UserHelper.isUserLoggedIn()) {
                        FCApp.getAnalyticsManager()?.logEvent(
                            EventDetails(EventName.DEEP_LINK)
                                .withProperties(
                                    arrayListOf(
                                        EventProperty.getDeepLinkProperties(EventProperty.DEEP_LINK_PROPERTY.ACTIVITY_LINK)
                                    )
                                )
                        )

                        launchMemberForumActivity(activity, contentId)
                    } else {
                        // Unlike the content branch below, a logged-out user here goes to login
                        // without the content id being saved.
                        login(activity)
                    }
                    processedUrls[link] = true
                    return
                }
                if (part == "content" && index + 1 < parts.size) {
                    val contentId = parts[index + 1]
                    Log.i(TAG, "ContentId: $contentId")
                    if (UserHelper.isUserLoggedIn()) {
                        launchActivity(activity, contentId)
                    } else {
                        // The id is saved to MyPreferences before login starts, so it is not lost
                        // when the current activity finishes.
                        MyPreferences.saveActivityToLaunch(contentId)
                        login(activity)
                    }
                    processedUrls[link] = true
                    return
                }
            }
        }

        /**
         * The flag is cleared before the request is made. The request runs on the io scheduler and
         * its result is handled on the main thread.
         */
        fun preAuthEmailToken(activity: Activity, token: String) {
            isComingFromBranch = false
            FuelCycleApi.getEndpoints().preAuth(FCApp.getDeviceId()!!, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { apiResponse ->
                        if (!apiResponse.error) {
                            loginWithToken(activity, apiResponse.data?.secretToken?.token ?: throw NullPointerException())
                        } else if (apiResponse.errorMessage != null) {
                            // Only an error message containing "Token already used" leads to login
                            // and the expired-link toast. Any other error, and any stream failure,
                            // is only printed.
                            if (apiResponse.errorMessage?.contains("Token already used") == true) {
                                login(activity)
                                Toast.makeText(
                                    activity,
                                    activity.getString(R.string.link_expired),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    },
                    { throwable ->
                        throwable.printStackTrace()
                    }
                )
        }

        fun loginWithToken(activity: Activity, token: String) {
            val preLoginRequest = FuelCycleApi.getEndpoints().preLogin()
            val containerLoginRequest = FuelCycleApi.getEndpoints().containerLogin(token)
            // concat subscribes to containerLogin only after preLogin completes, so pre-login
            // settings are processed before the container login response arrives.
            val loginRequests = Observable.concat(preLoginRequest, containerLoginRequest)
            loginRequests.subscribe({ response ->
                if (response.data is PreLogin) {
                    UserHelper.processPreLoginSettings(response.data)
                } else {
                    // Saving the token here lets launchHomeActivity fall back to it when no
                    // username and password are stored.
                    MyPreferences.saveSecurityToken(token)
                    FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.MAGIC_LINK_LOGGED_IN))
                    // If a pending push notification has not been handled, the push helper takes
                    // over. Otherwise the user goes to the home screen.
                    if (!PushNotificationHelper.isNotificationHandled()) {
                        PushNotificationHelper.handlePostLoginNotification(activity)
                    } else {
                        launchHomeActivity(activity)
                    }
                }
            }, { throwable ->
                throwable.printStackTrace()
            })
        }

        /**
         * Opens the intro screen with CONTAINER_LOGIN_CODE and a fade transition, then finishes
         * the current activity.
         */
        fun login(activity: Activity) {
            Logger.i(TAG, String.format("Logging in :%s", isComingFromBranch))
            activity.startActivityForResult(
                Intent(
                    activity,
                    MultiTenantIntroActivity::class.java
                ), CONTAINER_LOGIN_CODE
            )
            activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
            activity.finish()
        }

        private fun launchMemberForumActivity(activity: Activity, activityId: String) {
            val activityIntent = Intent(activity, MemberForumActivity::class.java)
            activityIntent.putExtra("activityId", activityId)
            activity.startActivity(activityIntent)
        }

        private fun launchActivity(
            activity: Activity,
            activityId: String
        ) {
            val activityIntent = Intent(activity, ActivityDetailActivity::class.java)
            activityIntent.putExtra("activityId", activityId)
            activityIntent.putExtra("isModContent", false)
            // The detail screen is started with DEEP_LINK_ACTIVITY_CODE so the caller can
            // recognise its result.
            activity.startActivityForResult(activityIntent, DEEP_LINK_ACTIVITY_CODE)
        }

        /**
         * Stored username and password take priority. Otherwise the stored security token is used,
         * and the !! throws if that token is null.
         */
        internal fun launchHomeActivity(activity: Activity) {
            val obs = if (
                MyPreferences.userName != null &&
                MyPreferences.password != null
            ) {
                FuelCycleApi.getEndpoints().login(
                    MyPreferences.userName!!,
                    MyPreferences.password!!
                )
            } else {
                FuelCycleApi.getEndpoints().containerLogin(
                    MyPreferences.securityToken!!
                )
            }
            // Only the observer thread is set here, so the request runs on whatever scheduler the
            // endpoint uses by default.
            obs.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success the home screen is opened and the caller is finished. On failure
                    // the error is only printed and the caller stays open.
                    activity.startActivity(
                        Intent(
                            activity,
                            HomeActivity::class.java
                        ).putExtra("nameOfCommunityToWhiteLabel", "Sample Community")
                    )
                    activity.finish()
                }, { throwable ->
                    throwable.printStackTrace()
                })
        }
    }
}
