/*
 * Holds a user's profile and access fields; id defaults to 0.
 */
package com.cyvotor.android.api.model

import com.fasterxml.jackson.annotation.JsonProperty

class User {
    var id: Int = 0
    var firstName: String? = null
    var lastName: String? = null
    var avatar: String? = null
    var joinedDate: String? = null
    var username: String? = null
    var activationPending: String? = null
    var readOnlyAccess: Boolean = false

    /**
     * Jackson reads and writes this property under the JSON key role.
     */
    @JsonProperty("role")
    var role: String? = null
}
