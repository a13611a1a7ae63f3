/*
 * Turns each incoming data message into a PushNotification by serialising its string map to a JSON
 * tree and reading that tree as the model. The model then supplies the title, body, target intent
 * and ids of the posted notification. A fresh Gson is made for each message.
 */
package com.cyvotor.android.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.cyvotor.android.api.model.PushNotification
import com.cyvotor.android.library.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder

/**
 * Receives the community's pushes: registers a new token, reports each push as delivered and shows it as a
 * notification whose tap opens the push's target with the push under "push".
 */
class PushMessagingService : FirebaseMessagingService() {

    private val CHANNEL_ID = "push"

    override fun onNewToken(token: String) {
        PushNotificationHelper.onTokenRefreshed(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val gson = GsonBuilder().create()
        val notification = gson.fromJson(gson.toJsonTree(message.data), PushNotification::class.java)
        PushNotificationHelper.logPushNotificationReceived(notification)

        val intent = PushNotificationHelper.getNotificationIntent(this, notification)
        intent.putExtra("push", gson.toJson(notification))
        // The campaign id serves as the request code here and as the notification id below. A
        // later push for the same campaign therefore replaces the earlier notification, and
        // FLAG_UPDATE_CURRENT replaces its intent extras. Every push without a campaign id shares
        // id 0.
        val pendingIntent = PendingIntent.getActivity(this, notification.campaignId ?: 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Notification channels exist from Android O onward; recreating the same channel id on
        // each message does not add a new channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.notifications_title), NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.launch_icon)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        NotificationManagerCompat.from(this).notify(notification.campaignId ?: 0, builder.build())
    }
}
