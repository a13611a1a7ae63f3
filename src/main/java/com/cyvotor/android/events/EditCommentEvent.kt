/*
 * Event carrying the comment to be edited, which is never null.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.Comment

class EditCommentEvent(val comment: Comment)
