/*
 * A Serializable pair of nullable id and name strings, so instances can go through Java
 * serialization.
 */
package com.cyvotor.android.api.model

import java.io.Serializable

class NameId : Serializable {

    var id: String? = null
    var name: String? = null

}
