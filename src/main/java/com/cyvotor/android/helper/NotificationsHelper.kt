/*
 * Builds the styled, human-readable sentence shown for an activity notification.
 * getMyActivityFormatted picks a string resource by NotificationType, fills it with String.format
 * from fields of NotificationBean, and wraps the result in a SpannableStringBuilder, passing the
 * inserted values to boldSubString. getMyNotificationFormatted takes that text, lowercases its
 * first character, turns the first "You" into "your " and prefixes the acting user's username. The
 * branches that can say "you" compare an author against MyPreferences.userName, and every branch
 * reads resources through FCApp.application, so that must be set before either method is called.
 */
package com.cyvotor.android.helper

import android.text.SpannableStringBuilder

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.NotificationBean
import com.cyvotor.android.api.model.NotificationType
import com.cyvotor.android.library.R

class NotificationsHelper {

    /**
     * Both methods live in the companion object, so callers use them as
     * NotificationsHelper.getMyNotificationFormatted(...) without an instance.
     */
    companion object {

        // Turns the activity text into a sentence led by the acting user's name
        fun getMyNotificationFormatted(notification: NotificationBean): SpannableStringBuilder? {
            // When the type has no branch this is null, and every safe call below is skipped, so
            // null is returned.
            val myActivity = getMyActivityFormatted(notification)
            // The first character is split off so it can be lowercased and put back;
            // subSequence(0, 1) throws if the text is empty.
            var firstChar = myActivity?.subSequence(0, 1)?.toString()
            myActivity?.delete(0, 1)
            // The search is case-sensitive and finds only the first match. It runs after the first
            // character was removed, so a "You" at the very start has already become "ou" and is
            // not matched.
            val yourIndex = myActivity?.indexOf("You")
            if (yourIndex != null && yourIndex > -1) {
                // Three characters become five, so any index past this point shifts by two.
                myActivity?.replace(yourIndex, yourIndex + 3, "your ")
                myActivity.unBoldSubString("your")
            }
            // toLowerCase uses the default locale; for example "Liked X" ends up as "liked X" once
            // the character is re-inserted.
            firstChar = firstChar?.toLowerCase()
            myActivity?.insert(0, firstChar)
            // Inserted last so it comes before the lowercased text, giving e.g. "user1 liked X". A
            // null actionUser or username yields the prefix "null " through String?.plus.
            myActivity?.insert(0, notification.actionUser?.username + " ")
            return myActivity
        }

        /**
         * Each handled type returns a freshly built SpannableStringBuilder; FCApp.application!!
         * throws if the application reference is null, and null field values are written as "null"
         * by String.format.
         */
        fun getMyActivityFormatted(notification: NotificationBean): SpannableStringBuilder? {
            when (notification.type) {

                NotificationType.CONTENT -> {
                    // Argument order must match the placeholders in the resource: title first,
                    // module title second.
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_member_forum_posted), notification.contentTitle, notification.contentModuleTitle)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle).boldSubString(notification.contentModuleTitle)
                }

                NotificationType.CONTENT_COMMENT -> {
                    // A non-null module title selects the member-forum wording; otherwise the
                    // plain wording is used and only the title is bolded.
                    if (notification.contentModuleTitle != null) {
                        // A non-null parentId means the comment answers another comment, so the
                        // parent's author is named; the !! throws if parentComment, its author or
                        // the username is null.
                        if (notification.contentComment?.parentId != null) {
                            val userName = StringsHelper.getUserName(notification.parentComment?.author?.username!!)
                            val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_member_forum_replied), userName, notification.contentTitle)
                            return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle).boldSubString(notification.contentModuleTitle)
                        } else {
                            val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_member_forum_commented), notification.contentTitle, notification.contentModuleTitle)
                            return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle).boldSubString(notification.contentModuleTitle)
                        }
                    } else {
                        if (notification.contentComment?.parentId != null) {
                            val userName = StringsHelper.getUserName(notification.parentComment?.author?.username!!)
                            val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_replied), userName, notification.contentTitle)
                            return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                        } else {
                            val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_commented), notification.contentTitle)
                            return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                        }
                    }
                }

                NotificationType.CONTENT_COMMENT_LIKE -> {
                    // Fallback wording when the notification carries no comment.
                    var userName = "user"
                    if (notification.contentComment != null) {
                        // A comment written by the signed-in user reads as R.string.you; any other
                        // author gets a possessive, e.g. "sam" becomes "sam's". The !! throws if
                        // the author or username is null.
                        userName = if (notification.contentComment?.author?.username == MyPreferences.userName)
                            FCApp.application!!.getString(R.string.you)
                        else
                            notification.contentComment?.author?.username!! + "'s"
                    }
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_liked_comment), userName, notification.contentTitle)
                    // userName is bolded too, so the fallback, the R.string.you text or the
                    // possessive name is highlighted.
                    return SpannableStringBuilder(sequence).boldSubString(userName).boldSubString(notification.contentTitle)
                }

                NotificationType.CONTENT_FLAG -> {
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_flagged), notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                }

                NotificationType.CONTENT_LIKE -> {
                    // Same split as comments: the forum variant needs a second placeholder for the
                    // module title.
                    if (notification.contentModuleTitle != null) {
                        val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_member_forum_liked), notification.contentTitle, notification.contentModuleTitle)
                        return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle).boldSubString(notification.contentModuleTitle)
                    } else {
                        val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_liked), notification.contentTitle)
                        return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                    }
                }

                NotificationType.CONTENT_COMMENT_FLAG -> {
                    var userName = "user"
                    // Same ownership check as the comment-like branch, here for a flagged comment.
                    if (notification.contentComment != null) {
                        userName = if (notification.contentComment?.author?.username == MyPreferences.userName)
                            FCApp.application!!.getString(R.string.you)
                        else
                            notification.contentComment?.author?.username!! + "'s"
                    }
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_flagged_comment), userName, notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(userName).boldSubString(notification.contentTitle)
                }

                NotificationType.CONTENT_UPLOAD -> {
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_content_upload), notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                }

                NotificationType.UNLOCK_GEO_LOCATION -> {
                    // unlockedModuleType is passed as the format argument as is but bolded through
                    // its string template, so a null value is printed and bolded as "null".
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_member_unlocked_activity), notification.contentTitle, notification.unlockedModuleType)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle).boldSubString("${notification.unlockedModuleType}")
                }

                NotificationType.UPLOADED_FILE_COMMENT -> {
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_commented_file), notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                }

                NotificationType.UPLOADED_FILE_COMMENT_FLAG -> {
                    // This branch's fallback already carries the possessive ("user's"), unlike the
                    // "user" used by the like branches.
                    var userName = "user's"
                    // Ownership is judged by the attachment's uploader, not by the comment's
                    // author.
                    if (notification.attachment != null) {
                        userName = if (notification.attachment?.user?.username == MyPreferences.userName)
                            FCApp.application!!.getString(R.string.you)
                        else
                            notification.attachment?.user?.username!! + "'s"
                    }
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_uploaded_file_comment_flag), userName, notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(userName).boldSubString(notification.contentTitle)
                }

                NotificationType.UPLOADED_FILE_COMMENT_LIKE -> {
                    var userName = "user"
                    // Same uploader check as the file-comment-flag branch, with "user" as the
                    // fallback.
                    if (notification.attachment != null) {
                        userName = if (notification.attachment?.user?.username == MyPreferences.userName)
                            FCApp.application!!.getString(R.string.you)
                        else
                            notification.attachment?.user?.username!! + "'s"
                    }
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_uploaded_file_comment), userName, notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(userName).boldSubString(notification.contentTitle)
                }

                NotificationType.UPLOADED_FILE_FLAG -> {
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_flagged_file), notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                }

                NotificationType.UPLOADED_FILE_LIKE -> {
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_liked_file), notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                }

                NotificationType.UPLOADED_FILE_RATING -> {
                    // The score comes first in the format arguments; it is bolded through a string
                    // template, so a score of 4 is bolded as "4".
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_rated_file), notification.attachmentRatedScore, notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString("${notification.attachmentRatedScore}").boldSubString(notification.contentTitle)
                }

                NotificationType.CONTENT_RATING -> {
                    // contentTitle is passed twice; the resource decides which argument slots it
                    // uses. The title is bolded twice with the same value.
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_member_forum_rated), notification.contentTitle, notification.contentRatedScore, notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle).boldSubString("${notification.contentRatedScore}").boldSubString(notification.contentTitle)
                }

                NotificationType.COMMENT_UPLOAD -> {
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_upload), notification.contentTitle)
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle)
                }

                NotificationType.SURVEY_RESPONSE -> {
                    val sequence = String.format(FCApp.application!!.getString(R.string.my_activity_completed_survey), notification.surveyName, notification.contentTitle)
                    // The survey name is the first format argument but is bolded after the title.
                    return SpannableStringBuilder(sequence).boldSubString(notification.contentTitle).boldSubString("${notification.surveyName}")
                }

                NotificationType.USER_AVATAR -> {
                    // A fixed sentence with no arguments, so nothing is bolded.
                    return SpannableStringBuilder(FCApp.application!!.getString(R.string.my_activity_upload_avatar))
                }

                else -> {}
            }
            // Reached only by types with no branch above; getMyNotificationFormatted passes this
            // null on to its caller.
            return null
        }
    }
}
