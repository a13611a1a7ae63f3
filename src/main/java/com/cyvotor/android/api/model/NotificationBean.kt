/*
 * Describes one notification event. Jackson reads it with unknown keys ignored, and it is
 * Serializable so it can be passed whole. The message setter stores plain text: a non-null value
 * is parsed as HTML and only its text is kept.
 */
package com.cyvotor.android.api.model

import android.text.Html
import android.text.SpannableStringBuilder

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class NotificationBean : Serializable {

    /**
     * Says which kind of item an unlock refers to; it is held in unlockedModuleType.
     */
    enum class UnlockModuleType {
        MODULE,
        CONTENT
    }

    var actionDate = 0L
    var attachmentRatedScore: Int = 0
    var contentTitle: String? = null
    var attachment: Attachment? = null
    var parentComment: Comment? = null
    var type: NotificationType? = null
    var reward: Reward? = null
    var surveyName: String? = null
    var actionUser: Author? = null
    var notificationsCount: Int = 0
    var contentId: Int = 0
    var contentModuleId: Int = 0
    var contentModuleTitle: String? = null
    var contentRatedScore: Int = 0
    var contentComment: Comment? = null

    /**
     * The message setter does not write this field, so it stays null unless it is assigned
     * directly.
     */
    var spanableMessage: SpannableStringBuilder? = null
    // Stores the message with HTML markup stripped.
    var message: String? = null
        set(message) {
            field = message
            if (message != null) {
                // For example, assigning "<b>Hi</b> &amp; bye" stores "Hi & bye", since tags are
                // dropped and entities are decoded.
                field = Html.fromHtml(message).toString()
            }
        }
    var unlockedModuleType: UnlockModuleType? = null

    companion object {

        private val serialVersionUID = 1L
    }
}
