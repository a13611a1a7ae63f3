/*
 * Pairs a ModUserBean with a title and a description. Jackson skips unknown JSON keys when it
 * reads this class.
 */
package com.cyvotor.android.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ModeratorMessageBean {

    var modUser: ModUserBean? = null
    var title: String? = null
    var description: String? = null

}
