/*
 * A community identified by its name and numeric id.
 */
package com.cyvotor.android.api.model

class Community {
    var name: String? = null
    var id: Int? = 0
}
