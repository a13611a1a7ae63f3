/*
 * Describes a user with identity, profile, contact details, activity counts and linked social
 * networks, and can be written with Java serialization.
 */
package com.cyvotor.android.api.model

import java.io.Serializable

class Author : Serializable {

    var id: Int = 0
    var role: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var username: String? = null
    /**
     * This is a Double and is kept apart from the String joinDate below.
     */
    var joinedDate: Double = 0.0
    var avatar: String? = null
    var email: String? = null
        set(email) {
            field = email
        }
    var gender: String? = null
        set(gender) {
            field = gender
        }
    var birthDate: Long? = null
        set(birthDate) {
            field = birthDate
        }
    var mobileCountryCode: String? = null
        set(mobileCountryCode) {
            field = mobileCountryCode
        }
    var mobileDigits: String? = null
        set(mobileDigits) {
            field = mobileDigits
        }
    var readOnlyAccess = false
    /**
     * These counts are strings, not numbers, so callers have to parse them.
     */
    var likeCount: String? = null
    var loginCount: String? = null
    var commentCount: String? = null
    var userContentCount: String? = null
    var joinDate: String? = null
    var pollCount: String? = null
    var activationPending: Boolean? = null
    var linkedSocialNetworks: ArrayList<SocialNetwork>? = null

    companion object {
        /**
         * A fixed id stops Java serialization from deriving one from the class structure.
         */
        private const val serialVersionUID = 1L
    }
}
