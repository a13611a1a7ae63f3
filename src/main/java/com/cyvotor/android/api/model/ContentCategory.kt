/*
 * Holds one content item's listing data as mutable properties, all nullable except the boolean
 * flags, which start false. Author and category come as nested objects, topics as a nullable list.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class ContentCategory {
    var tags: String? = null
    /**
     * Ratings and counts are strings, so sorting or arithmetic needs the caller to parse them and
     * cope with null or non-numeric text.
     */
    var averageRating: String? = null
    var likeCount: String? = null
    var ratingCount: String? = null
    var widgetBlurb: String? = null
    var commentCount: String? = null
    var attachmentCount: String? = null
    var widgetCover: String? = null
    var id: String? = null
    var title: String? = null
    var lastActivity: String? = null
    var postDate: String? = null
    var description: String? = null
    var viewCount: String? = null
    var category: NameId? = null
    var author: Author? = null
    var name: String? = null
    var isCompletedPoll = false
    var isNewAttachment = false
    var isNewComment = false
    var isNewPoll = false
    var isNewContent = false
    var indicationColor: String? = null
    var isArchived = false
    var isHasActionPoints = false
    var isHasFollowed = false
    /**
     * The voting type is a plain string, not ContentVotingType, so matching it to the enum names
     * is up to the reader.
     */
    var contentVotingType: String? = null
    var topics: ArrayList<NameId>? = null
}
