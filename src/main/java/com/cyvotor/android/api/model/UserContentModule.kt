/*
 * Wraps a single Content object under the userContent property.
 */
package com.cyvotor.android.api.model

class UserContentModule {

    var userContent: Content? = null
}
