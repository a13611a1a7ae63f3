/*
 * Lists the targets of a geolocation check-in: a content item or a module.
 */
package com.cyvotor.android.api.model

enum class GeoLocationCheckInContentType {
    CONTENT, MODULE
}
