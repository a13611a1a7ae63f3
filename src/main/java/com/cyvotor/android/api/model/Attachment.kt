/*
 * Holds one attachment's content, author, status and voting fields as a mutable model that Jackson
 * fills from JSON, ignoring unknown properties, and that can also be Java-serialized.
 */
package com.cyvotor.android.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import rx.Subscription
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class Attachment : Serializable {
    var id: Int = 0
    var type: FileType? = null
    var contentId: String? = null
    var user: Author? = null
    var status: UploadStatus? = null
    var title: String? = null
    var description: String? = null
    var tags: String? = null
    var fileUrl: String? = null
    var thumbnailUrl: String? = null
    var isLiked: Boolean = false
    var isFlagged: Boolean = false
    var commentingEnabled: Boolean = false
    /**
     * Transient, so Java serialization skips these live Rx subscriptions, and they are null again
     * after deserialization.
     */
    @Transient var commentSubscription: Subscription? = null
    @Transient var attachmentSubscription: Subscription? = null
    var attachmentVotingType: ContentVotingType? = null
    var ratedScore: Int = 0
    var isRated: Boolean = false
    var flaggingEnabled: Boolean = false
    var fileStatus: FileStatus? = null
    var pageNo: Int = 0
    var isDummyAttachment: Boolean = false
    var likeCount:Int?=null

    /**
     * Sets the dummy flag on this same instance and returns it rather than a copy, so the call can
     * be chained after construction.
     */
    fun asDummyAttachment(): Attachment {
        isDummyAttachment = true
        return this
    }
}
