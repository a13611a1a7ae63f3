/*
 * Event wrapping a notification, which may be null.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.Notification

class NotificationEvent(val notification: Notification?)
