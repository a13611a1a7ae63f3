/*
 * Holds the geolocation lock and enable flags, both false by default, plus optional location and
 * preview text.
 */
package com.cyvotor.android.api.model

class GeoLocationMap {
    var unlockedLocation: String? = null
    var geoLocationLocked: Boolean = false
    var geoLocationEnabled: Boolean = false
    var geoLocationPreviewText: String? = null
}
