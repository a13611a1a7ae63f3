/*
 * Groups a module's id, type, text and content list, and answers geolocation questions through its
 * optional geoLocationMap.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class ContentModulesBean : BaseModel() {
    var id = 0
    var type: ActivityType? = null
    var title: String? = null
    var description: String? = null
    var contents = ArrayList<Content>()
    var geoLocationMap:GeoLocationMap? = null

    /**
     * Both checks return false when geoLocationMap is null, so a module without a map counts as
     * neither locked nor enabled.
     */
    fun isGeoLocationLocked():Boolean{
        return if (geoLocationMap != null){
            geoLocationMap!!.geoLocationLocked
        }else{
            false
        }
    }
    fun isGeoLocationEnabled():Boolean{
        return if (geoLocationMap != null){
            geoLocationMap!!.geoLocationEnabled
        }else{
            false
        }
    }
}
