/*
 * Holds one nullable token string, nested inside SecretTokenWrapper.
 */
package com.cyvotor.android.api.model

class SecretToken {
    var token: String? = null
}
