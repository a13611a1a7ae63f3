/*
 * Nests a SecretToken one level down under the secretToken property.
 */
package com.cyvotor.android.api.model

class SecretTokenWrapper {
    var secretToken: SecretToken? = null
}
