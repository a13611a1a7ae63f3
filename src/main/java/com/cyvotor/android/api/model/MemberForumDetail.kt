/*
 * Groups a content count with featured and regular content lists. The count is stored on its own
 * and is not taken from the list sizes.
 */
package com.cyvotor.android.api.model

class MemberForumDetail {

    var totalContentsCount: Int = 0
    var featuredContents: ArrayList<Content>? = null
    var contents: ArrayList<Content>? = null
    var userContentModule: Content? = null
    var geoLocationMap: GeoLocationMap? = null

}
