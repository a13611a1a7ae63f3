/*
 * Pairs a check-in result flag, false by default, with optional geolocation map data.
 */
package com.cyvotor.android.api.model

class GeoLocationCheckIn : BaseModel() {
    var geoLocationMap: GeoLocationMap? = null
    var checkinResult: Boolean = false
}
