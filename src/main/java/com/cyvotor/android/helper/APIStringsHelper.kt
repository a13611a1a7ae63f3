/*
 * Turns raw API error strings into messages for the user, using app string resources for known
 * codes and returning unknown errors unchanged.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.FCApp
import com.cyvotor.android.library.R

class APIStringsHelper {
    companion object {
        fun apiErrorToReadable(error: String): String {
            // Checked before the exact matches, so any error containing this phrase yields the
            // fixed text.
            if (error.contains("Required field")) {
                return "Missing required fields"
            }
            return when(error)  {
                "Token not found" -> return FCApp.application?.getString(R.string.verify_with_sms_error)!!
                "PASSWORDLESS_LOGIN_INVALID_COMMUNITY" -> return FCApp.application?.getString(R.string.login_invalid_community)!!
                "PASSWORDLESS_LOGIN_INVALID_EMAIL", "LOGIN_ERROR_INVALID_NAME" -> return FCApp.application?.getString(R.string.login_invalid_name)!!
                else -> error
            }
        }
    }
}
