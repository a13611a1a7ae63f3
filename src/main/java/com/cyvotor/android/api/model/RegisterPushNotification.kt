package com.cyvotor.android.api.model

import com.cyvotor.android.helper.Logger
import com.google.gson.GsonBuilder

class RegisterPushNotification(token: String, timeZone: String) {
    var type = "GCM"
    var token: String? = null
    var timeZone: String? = null

    // NOTE: this overrides the toString() method
    // to return the JSON object
    override fun toString(): String {
        val gson = GsonBuilder().create()
        val jsonString = gson.toJson(this)
        // the push token is left out of the log
        Logger.i("RegisterPushNotification", "type=$type, timeZone=$timeZone")
        return jsonString
    }


    init {
        this.token = token
        this.timeZone = timeZone
    }

}
