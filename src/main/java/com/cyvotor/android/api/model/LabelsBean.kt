/*
 * Holds label strings read by Jackson from upper-case JSON keys, with unknown keys ignored. Each
 * property stays null when its key is absent, so callers must handle missing labels.
 */
package com.cyvotor.android.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class LabelsBean {

    @JsonProperty("NOTIFICATIONS")
    var notifications: String? = null
    /**
     * The JSON key is LIVE_CHAT while the property is LIVE_CHATS, so the annotation value, not the
     * property name, decides the mapping.
     */
    @JsonProperty("LIVE_CHAT")
    var LIVE_CHATS: String? = null
    @JsonProperty("PEOPLE")
    var people: String? = null
    @JsonProperty("TOPICS")
    var TOPICS: String? = null
    @JsonProperty("USER_CONTENT_MODULES")
    var USER_CONTENT_MODULES: String? = null
    @JsonProperty("TRENDING")
    var trending: String? = null
    @JsonProperty("CATEGORIES")
    var CATEGORIES: String? = null
    @JsonProperty("ANNOUNCEMENTS")
    var ANNOUNCEMENTS: String? = null
    @JsonProperty("MESSAGES")
    var MESSAGES: String? = null
    @JsonProperty("CONTENT_COMPLETED")
    var CONTENT_COMPLETED: String? = null
    @JsonProperty("CONTENT_NEW")
    var CONTENT_NEW: String? = null

    @JsonProperty("POINTS_AND_REWARDS")
    var POINTS_AND_REWARDS: String? = null

}
