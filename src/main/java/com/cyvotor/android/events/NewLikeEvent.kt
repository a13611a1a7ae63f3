/*
 * Event carrying an activity id and its like count.
 */
package com.cyvotor.android.events

class NewLikeEvent(val activityId: String, val count: Int)
