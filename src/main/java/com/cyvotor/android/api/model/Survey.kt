/*
 * Survey entry with title, link and type; its three boolean flags default false.
 */
package com.cyvotor.android.api.model

class Survey {
    var title: String? = null
    var link: String? = null
    var type: SurveyType? = null
    var takenByUser: Boolean = false
    var archived: Boolean = false
    var allowRetake: Boolean = false

}
