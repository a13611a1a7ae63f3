/*
 * Routes and tracks push notifications: it builds the Intent that opens the right screen for a
 * notification, reports delivery and opening to the server and analytics, registers refreshed
 * tokens and shows a one-time opt-in dialog. State is shared through MyPreferences.
 * didNotHandleNotification stores the notification as JSON with the handled flag "false".
 * handlePostLoginNotification later rebuilds it, starts its screen and calls handledNotification,
 * which clears the JSON, sets the flag to "true" and reports the open. Token registration triggers
 * the time zone update only after the server reports success.
 */
package com.cyvotor.android.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.app.AlertDialog
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.PushCampaignType
import com.cyvotor.android.api.model.PushNotification
import com.cyvotor.android.api.model.RegisterPushNotification
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.helper.CustomPicasso
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.google.gson.GsonBuilder
import com.squareup.picasso.Callback
import com.twilio.video.quickstart.activity.VideoActivity

class PushNotificationHelper {

    companion object {

        private val TAG = "PushNotificationHelper"

        // Shows the push notification prompt; dismissing or cancelling it marks it as shown
        private fun showAlertDialog(activity: Activity) {
            val dialogBuilder = AlertDialog.Builder(activity)
            val dialogView = activity.layoutInflater.inflate(R.layout.dialog_push_notificaitons, null)
            dialogBuilder.setView(dialogView)
            var alertDialog: AlertDialog? = null
            alertDialog = dialogBuilder.create()

            alertDialog?.window?.setWindowAnimations(R.style.DialogAnimation)

            alertDialog.setCancelable(true)
            alertDialog.setOnCancelListener {
                MyPreferences.saveShowedPushNotificationDialog(true)
            }

            // The button takes the stored theme colour; Color.parseColor throws
            // IllegalArgumentException if the saved string is not a parsable colour.
            val button = dialogView.findViewById<RelativeLayout>(R.id.dialogButton)
            button.setBackgroundColor(Color.parseColor(MyPreferences.getThemeColor()))
            val image = dialogView.findViewById<ImageView>(R.id.imageDialog)

            button.setOnClickListener {

                // dismiss() does not fire the cancel listener, so the shown flag has to be saved
                // here as well as in onCancel.
                alertDialog.dismiss()
                MyPreferences.saveShowedPushNotificationDialog(true)
            }

            // For multi-tenant builds the community logo comes from a URL, and the dialog is shown
            // only once Picasso finishes, from both onSuccess and onError, so a failed load still
            // shows the prompt.
            if (MyPreferences.isMultiTenant()) {
                val logo = MyPreferences.getDynamicLogoUrl()
                CustomPicasso.with(FCApp.getApplication())
                        .load(logo)
                        .resize(200, image.height)
                        .into(image, object: Callback{
                            override fun onSuccess() {
                                alertDialog?.show()
                            }

                            override fun onError() {
                                alertDialog?.show()
                            }
                        })
            } else {
                // The bundled drawable needs no network wait, so the dialog is shown straight
                // after the load is started.
                CustomPicasso.with(FCApp.getApplication())
                        .load(R.drawable.think_passenger_launch)
                        .resize(200, image.height)
                        .into(image)
                alertDialog?.show()
            }
        }

        /**
         * Has side effects beyond building the Intent. If a logged-in multi-tenant user receives a
         * notification for another community, the user is silently logged out and sent to the
         * launcher by class name, with a preference recording that the logout came from a
         * notification. Otherwise the campaign type picks the target: NEW_ACTIVITY opens
         * HomeActivity with the content id, REWARDS opens HomeActivity on the rewards tab, VIDEO
         * opens VideoActivity with the token and room, and anything else, including a null type,
         * opens HomeActivity plainly.
         */
        fun getNotificationIntent(context: Context, notification: PushNotification): Intent {
            var intent: Intent? = null
            if (UserHelper.isUserLoggedIn() && isPushForDifferentCommunity(notification)) {
                intent = Intent()
                intent.setClassName(context, "com.fuelcycle.multitenant.LauncherActivity")
                intent.putExtra("loggedOutFromNotification", true)
                UserHelper.silentlyLogoutUser()
                MyPreferences.saveLoggedOutFromNotification(true)
            } else {
                if (notification.campaignType != null && notification.campaignType == PushCampaignType.NEW_ACTIVITY) {
                    intent = Intent(context, HomeActivity::class.java)
                    intent.putExtra("activityId", notification.contentId)
                    intent.putExtra("isModContent", false)
                    // The activity id is also saved to preferences, not only passed as an extra.
                    MyPreferences.saveActivityToLaunch(notification.contentId)
                } else if (notification.campaignType == PushCampaignType.REWARDS) {
                    intent = Intent(context, HomeActivity::class.java)
                    intent.putExtra("tab", "rewards")
                } else if (notification.campaignType == PushCampaignType.VIDEO) {
                    intent = Intent(context, VideoActivity::class.java)
                    intent.putExtra("token", notification.twillioToken)
                    intent.putExtra("room", notification.twillioRoom)
                } else {
                    intent = Intent(context, HomeActivity::class.java)
                }
            }

            // Every branch above assigns intent, so the !! cannot throw. CLEAR_TOP is added in all
            // cases.
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        /**
         * Registers the refreshed push token with the server when push notifications are enabled.
         */
        fun onTokenRefreshed(token: String) {
            // With push disabled in preferences, the refreshed token is not sent at all.
            if (MyPreferences.isPushNotificationsEnabled()) {
                val push = RegisterPushNotification(token, DateHelper.getTimeZone())
                // Token and time zone are force-unwrapped, so a null in either throws inside the
                // request lambda.
                FuelCycleApi.run { FuelCycleApi.getEndpoints().registerPushNotificationToken(push.type,
                    push.token!!, push.timeZone!!) }
                    .subscribe({ response ->
                        Logger.i(TAG, "Called registerPushNotificationToken: {" + response.success + "}")
                        // A null or false success skips the time zone update, so it runs only
                        // after a confirmed registration.
                        if (response.success != null && response.success!!) {
                            updateNotificationsTimeZone()
                        }
                    },
                    { error -> Logger.i(TAG, "Error: $error") })
            }
        }

        /**
         * Reads the system-level notification setting for the app, which is separate from the
         * in-app flag checked in onTokenRefreshed.
         */
        fun isNotificationEnabled(): Boolean {
            return NotificationManagerCompat.from(FCApp.getApplication()).areNotificationsEnabled()
        }

        fun showPushNotificationDialog(activity: BaseActivity) {
            val hasShowedPushDialog = MyPreferences.hasShownPushNotificationDialog()
            if (!hasShowedPushDialog) {
                showAlertDialog(activity)
            }
        }

        /**
         * Always false for single-tenant builds. Example: multi-tenant with stored community "A"
         * and a notification for "B" gives true.
         */
        fun isPushForDifferentCommunity(notification: PushNotification): Boolean {
            return MyPreferences.isMultiTenant() &&
                !notification.communityId.equals(MyPreferences.getCommunityId())
        }

        fun logPushNotificationReceived(notification: PushNotification) {
            Logger.i(TAG, "logPushNotificationReceived")
            FuelCycleApi.run { FuelCycleApi.getEndpoints().pushNotificationDelivered("${notification.campaignId}") }
                    .subscribe({ response ->
                        Logger.i(TAG, "logPushNotificationReceived: " + response.success)
                    },
                    { error -> error.printStackTrace() })
            FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.PUSH_NOTIFICATION_DELIVERED)
                    .withProperties(EventProperty.getPushNotificationDeliveredProperties(notification)))
            // Receiving a notification resets the handled flag to "false", so it counts as pending
            // until handledNotification sets "true".
            MyPreferences.saveHandledNotification("false")
        }

        /**
         * Runs the time zone request through FuelCycleApi.run, with separate success and error
         * handlers.
         */
        fun updateNotificationsTimeZone() {
            FuelCycleApi
                    .run(
                            PushNotificationHelperCompanionUpdateNotificationsTimeZoneClosure)
                    .subscribe(
                            UpdateTimeZoneHandler,
                            UpdateTimeZoneErrorHandler)
        }

        fun logPushNotificationOpened(notification: PushNotification) {
            FuelCycleApi.run { FuelCycleApi.getEndpoints().pushNotificationOpened("${notification.campaignId}") }
                    .subscribe({ response ->
                        Logger.i(TAG, "logPushNotificationOpened: " + response.success)
                    },
                    { error -> error.printStackTrace() })

            // The opened event reuses the delivered-properties builder, so both events carry the
            // same properties.
            FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.PUSH_NOTIFICATION_OPENED)
                    .withProperties(EventProperty.getPushNotificationDeliveredProperties(notification)))
            Logger.i(TAG, "logPushNotificationOpened")
        }

        fun didNotHandleNotification(notification: PushNotification) {
            MyPreferences.saveHandledNotification("false")
            // Stored as JSON so that handlePostLoginNotification can rebuild it with Gson after
            // login.
            MyPreferences.saveLastNotification(GsonBuilder().create().toJson(notification))
        }

        fun isNotificationHandled(): Boolean {
            // Only the exact string "true" counts as handled; a null or any other value means a
            // notification is still pending.
            return MyPreferences.getIsHandledNotification() != null &&
                            MyPreferences.getIsHandledNotification().equals("true")
        }

        fun handledNotification(activity: Activity, notification: PushNotification) {
            // Clearing the stored JSON first stops a later handlePostLoginNotification call from
            // replaying the same notification.
            MyPreferences.saveLastNotification(null)
            MyPreferences.saveHandledNotification("true")

            logPushNotificationOpened(notification)
        }

        fun handlePostLoginNotification(activity: Activity) {
            // With no stored notification this does nothing.
            val pushNotificationString = MyPreferences.getLastNotification()

            if (pushNotificationString != null) {
                // Malformed stored JSON makes Gson throw, so the string must come from
                // didNotHandleNotification.
                val pushNotification = GsonBuilder().create().fromJson(pushNotificationString, PushNotification::class.java)
                handlePostLoginNotification(activity, pushNotification)
            }
        }

        fun handlePostLoginNotification(activity: Activity, pushNotification: PushNotification) {
            // This may log the user out when the notification belongs to another community.
            val intent = getNotificationIntent(activity, pushNotification)
            activity.startActivity(intent)
            // The current activity reports RESULT_OK and finishes, so the target screen replaces
            // it.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()

            // Marking it handled after the screen starts clears the stored JSON and sends the
            // opened report.
            PushNotificationHelper.handledNotification(activity, pushNotification)
        }
    }
}
