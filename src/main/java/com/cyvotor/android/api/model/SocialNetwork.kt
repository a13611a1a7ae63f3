/*
 * Serializable holder for a provider and a social user id, both initially null.
 */
package com.cyvotor.android.api.model

import java.io.Serializable

class SocialNetwork : Serializable {
    var provider: String? = null
    var socialUserId: String? = null
}
