/*
 * Bundles a video session's room, identity, id and token, plus the title and message for its end.
 */
package com.cyvotor.android.api.model

class VideoSessionToken {
    var roomName: String? = null
    var identity: String? = null
    var sessionId: Int? = null
    var token: String? = null
    var sessionEndMessage: String? = null
    var sessionEndTitle: String? = null
    var interviewTimeSlotId: String? = null
}
