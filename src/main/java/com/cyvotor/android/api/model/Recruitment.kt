/*
 * Holds a recruitment message and link, plus an enabled flag defaulting false.
 */
package com.cyvotor.android.api.model

class Recruitment {
    var enabled: Boolean = false
    var message: String? = null
    var link: String? = null
}
