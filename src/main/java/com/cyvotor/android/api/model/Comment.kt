/*
 * A comment with its author, counts, permission flags and nested replies in subComments. It is
 * Serializable, so instances can be written through Java serialization.
 */
package com.cyvotor.android.api.model

import android.text.Html

import java.io.Serializable
import java.util.ArrayList

class Comment : Serializable {
    var attachments: ArrayList<Attachment>? = null

    var author: Author? = null
    var postDate: Long = 0
    var level: Int = 0
    var replyCount: Int = 0
    var id: Int = 0
    var parentId: Int? = 0
    /**
     * Setting the message parses it as HTML and keeps only the plain text, so markup tags are not
     * stored. A null value stays null.
     */
    var message: String? = null
        set(value) {
            field = if (value != null) Html.fromHtml(value).toString() else null
        }
    var likeCount: Int = 0
    var backgroundColor: String? = null
    var totalAttachmentsCount: Int = 0

    var isLiked: Boolean = false
    var isLikeable: Boolean = false
    var isArchived: Boolean = false
    var isEditable: Boolean = false
    var isDeletable: Boolean = false
    var isFlagged: Boolean = false
    var isFlaggable: Boolean = false
    var isPrivateComment: Boolean = false
    var subComments: ArrayList<Comment> = arrayListOf()


}
