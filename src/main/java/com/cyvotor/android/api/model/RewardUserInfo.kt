/*
 * Mutable contact details (name, email, two address lines, city, state, zip) plus a description;
 * every field starts null.
 */
package com.cyvotor.android.api.model

class RewardUserInfo {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var addressLine1: String? = null
    var addressLine2: String? = null
    var city: String? = null
    var state: String? = null
    var zip: String? = null
    var description: String? = null

}
