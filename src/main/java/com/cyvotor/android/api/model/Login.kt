/*
 * Holds the user from a login response; it stays null until set.
 */
package com.cyvotor.android.api.model

class Login {
    var user: Author? = null

}
