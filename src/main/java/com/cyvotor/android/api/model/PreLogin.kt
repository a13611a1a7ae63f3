/*
 * Mutable holder for data available before login; its fields start null or empty.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

/**
 * Pre-login information
 */

class PreLogin {
    var loggedinUser: Author? = null
    var googlePlayVersion: String? = null
    var loginSettings: LoginSettings? = null
    /**
     * Never null, because it starts as an empty list.
     */
    var footerPages = ArrayList<FooterPageBean>()

}
