/*
 * Describes a footer page link, and its type is one of FooterPageType.
 */
package com.cyvotor.android.api.model

class FooterPageBean {
    var title: String? = null
    var content: String? = null
    var url: String? = null
    /**
     * Nullable Boolean, so a missing value differs from false.
     */
    var isPublicViewable: Boolean? = null
    var type: FooterPageType? = null
}
