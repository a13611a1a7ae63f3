/*
 * Holds one topic as mutable properties; counts, ratings and dates are kept as nullable strings
 * rather than numbers.
 */
package com.cyvotor.android.api.model

class Topic {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var isCategory: Boolean = false
    var priority: Int = 0
    /**
     * Counts are strings, so callers must parse them before doing any arithmetic.
     */
    var viewCount: String? = null
    var commentCount: String? = null
    var likeCount: String? = null
    var contentCount: String? = null
    var attachmentCount: String? = null
    var averageRating: String? = null
    var lastActivity: String? = null
    var ratingCount: String? = null
    var publishedDate: String? = null
}
