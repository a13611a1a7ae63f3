/*
 * Holds a content item's text, voting and welcome settings, its activity counts as strings, and a
 * nested content list.
 */
package com.cyvotor.android.api.model

class UserContent {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var isFollowed: Boolean = false
    var type: String? = null
    var instructions: String? = null
    var contentVotingType: String? = null
    var buttonLabel: String? = null
    var welcomeTitle: String? = null
    var welcomeMessage: String? = null
    var viewCount: String? = null
    var commentCount: String? = null
    var likeCount: String? = null
    var contentCount: String? = null
    var ratingCount: String? = null
    var attachmentCount: String? = null
    var averageRating: String? = null
    var lastActivity: String? = null
    /**
     * Null until set, which is not the same as an empty list.
     */
    var contents: ArrayList<ContentBean>? = null
}
