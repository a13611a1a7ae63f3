/*
 * Formats text for display: one method title-cases each word after turning underscores into
 * spaces, and the other picks a possessive label for a name by comparing it with the stored user
 * name.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.FCApp
import com.cyvotor.android.library.R

class StringsHelper {
    companion object {

        fun getCapitalizedFirstCharacterOfEachWord(str: String): String {
            var str = str
            str = str.replace("_", " ")
            // Example: "HELLO_world" becomes "HELLO world", splits into "HELLO" and "world", is
            // lowercased, then has each first letter raised, giving "Hello World".
            return str.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .map { it.toLowerCase() }.map { (it.substring(0, 1).toUpperCase() + it.substring(1)) }.joinTo(StringBuilder(), separator = " ").trim().toString()
        }

        fun getUserName(name: String): String {
            // Requires a user name to be stored.
            var userName = MyPreferences.getUserName()!!
            // The match is exact and case-sensitive: the current user gets the localized "your"
            // string, and anyone else gets their name plus "'s".
            if (name.contentEquals(userName)) {
                return FCApp.getApplication()?.getString(R.string.your)!!
            }
            return name + "'s"
        }
    }
}
