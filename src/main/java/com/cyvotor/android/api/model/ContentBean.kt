package com.cyvotor.android.api.model

class ContentBean {
    /*if its type content*/
    var content: Content? = null
    /*if its type action required*/
    var actionRequired: ActionRequired? = null
    /*if its type survey*/
    var requiredSurvey: Survey? = null
    var geoLocationMap: GeoLocationMap? = null
}
