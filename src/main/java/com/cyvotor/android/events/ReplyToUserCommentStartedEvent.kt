/*
 * Event carrying the user name being replied to and the parent comment.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.Comment

class ReplyToUserCommentStartedEvent(val userName: String, val parentComment: Comment)
