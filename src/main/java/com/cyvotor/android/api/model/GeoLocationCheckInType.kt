/*
 * Lists how a geolocation check-in starts: automatically or manually.
 */
package com.cyvotor.android.api.model

enum class GeoLocationCheckInType {
    AUTO, MANUAL
}
