/*
 * Event carrying the non-null id of a deleted comment.
 */
package com.cyvotor.android.events

class DeletedCommentEvent(val id: String)
