/*
 * Event carrying a nullable id and a comment count after posting.
 */
package com.cyvotor.android.events

class CommentPostedEvent(val id: String?, val comments: Int)
