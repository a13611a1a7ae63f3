/*
 * The counts are nullable, so a missing count stays null instead of zero.
 */
package com.cyvotor.android.api.model

class Alert {
    var newNotificationsCount: Int? = null
    var newAnnouncementsCount: Int? = null
    var newMessagesCount: Int? = null
}
