/*
 * Event carrying the activity id and the content of a new user post.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.Content

class NewUserPostEvent(val activityId: String, val content: Content)
