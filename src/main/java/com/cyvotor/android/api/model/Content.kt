/*
 * A content item with its author, category, text, counters, per-user state, rating data,
 * attachment settings and geolocation settings. It extends BaseModel, so toString prints it as
 * JSON. The fields are plain data, and isGeoLocationEnabled is the only value worked out from
 * other fields.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

import org.json.JSONArray

class Content : BaseModel() {
    var averageRating: Double = 0.toDouble()
    var id: Int = 0
    var author: Author? = null
    var type: ActivityType? = null
    var category: NameId? = null
    var description: String? = null
    var message: String? = null
    var title: String? = null
    var postDate: Long = 0
    var lastActivity: Long = 0
    var isHasActionPoints: Boolean = false
    var points: Int? = null
    var instructions: String? = null
    var topics: ArrayList<NameId>? = null
    var tags: String? = null
    var tagAttachmentEnabled: Boolean = false
    var viewCount: Int = 0
    var commentCount: Int = 0
    var commentingEnabled: Boolean = false
    var isHasComments: Boolean = false
    var likeCount: Int = 0
    var isLiked: Boolean = false
    var shareableSocialNetworks: List<String>? = null
    var isFollowed: Boolean = false
    var isFlagged: Boolean = false
    var isFlaggingEnabled: Boolean = false
    var geoLocationMap: GeoLocationMap? = null
    var user: Author? = null
    var contentVotingType: ContentVotingType? = null
    var contentId: Int = 0
    var isRated: Boolean = false
    var ratingCount: Int = 0
    var ratedScore: Int = 0
    var fileType: String? = null

    var downloadUrl: String? = null

    var attachmentVotingType: String? = null
    var isAllowAttachmentDownload: Boolean = false
    var attachmentCount: Int = 0
    var widgetCover: String? = null
    var widgetBlurb: String? = null
    var fileUrl: String? = null
    var contentLandingDisabled: Boolean = false
    var isPrivateCommentsAllowed: Boolean? = false
    var isArchived: Boolean = false
    var thumbnailUrl: String? = null
    /**
     * This is a raw org.json array rather than a typed list, so callers read its entries by index
     * and by key.
     */
    var hyperItems: JSONArray? = null
    var attachToContentEnabled: Boolean = false
    var attachToCommentsEnabled: Boolean = false

    var hasAttachedFiles: Boolean = false
    var descriptionHyperMessage: DescriptionBocks? = null
    var hasSurveys: Boolean = false

    /**
     * Returns true only when geoLocationMap exists and its geoLocationEnabled flag is true. A null
     * map gives false, because && stops before the flag is read.
     */
    fun isGeoLocationEnabled(): Boolean {
        return geoLocationMap != null && geoLocationMap?.geoLocationEnabled!!
    }
}
