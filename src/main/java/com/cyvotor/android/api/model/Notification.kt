/*
 * Holds a count plus two NotificationBean lists. The count is set separately and need not match
 * either list's size.
 */
package com.cyvotor.android.api.model

class Notification {

    var notificationsCount: Int = 0
    var notifications: ArrayList<NotificationBean>? = null
    var activities: ArrayList<NotificationBean>? = null

}
