/*
 * A bookable time slot with a start time, a duration, a status and an id.
 */
package com.cyvotor.android.api.model

import java.util.UUID

class AvailableDateTime {
    var duration: Int? = null
    var status: AvailableDateTimeStatus? = null
    var id: String? = null
    var startTime: Long? = null

    /**
     * Renamed on the JVM so it does not clash with the getter generated for the startTime
     * property.
     */
    @JvmName("getStartTimeFun")
    fun getStartTime(): Long? = startTime

    constructor() {

    }

    constructor(time: Long) {
        this.id = UUID.randomUUID().toString()
        this.startTime = time
    }

    /**
     * Two slots are equal whenever their start times match, even if their id, status and duration
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        var time: AvailableDateTime =(other as AvailableDateTime)
        return this.startTime == time.startTime
    }
}
