/*
 * Holds a user's identity and profile fields. isReadOnlyAccess defaults to false, and every other
 * field starts null.
 */
package com.cyvotor.android.api.model

class ModUserBean {
    var id: String? = null
    var username: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var avatar: String? = null
    var role: String? = null
    var isReadOnlyAccess: Boolean = false
    var joinedDate: String? = null
}
