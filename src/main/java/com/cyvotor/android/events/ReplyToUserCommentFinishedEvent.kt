/*
 * Payload-free event that marks the end of replying to a comment.
 */
package com.cyvotor.android.events

class ReplyToUserCommentFinishedEvent
