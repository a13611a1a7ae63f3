/*
 * Groups a notification list with its stats and a total count.
 */
package com.cyvotor.android.api.model

class Activities {
    var activities: ArrayList<NotificationBean>? = null
    var stats: ActivitiesStat? = null
    var totalActivitiesCount: Int = 0
}
