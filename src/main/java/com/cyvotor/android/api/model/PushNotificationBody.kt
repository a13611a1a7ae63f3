/*
 * Declares a class with no properties or methods of its own.
 */
package com.cyvotor.android.api.model

class PushNotificationBody
