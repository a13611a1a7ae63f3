/*
 * Carries announcement content with its total count, title and description.
 */
package com.cyvotor.android.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Jackson skips unknown JSON properties instead of failing to deserialize.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AnnouncementsBean {
    var announcements: ArrayList<Content> = ArrayList()
    var totalAnnouncementsCount: Int = 0
    var title: String? = null
    var description: String? = null
}
