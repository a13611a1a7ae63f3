/*
 * Carries error details as an org.json JSONObject, which is null when none are set.
 */
package com.cyvotor.android.api.model

import org.json.JSONObject

class Error {
    var errors: JSONObject? = null
}
