/*
 * A base class whose toString renders any subclass instance as JSON through Gson.
 */
package com.cyvotor.android.api.model

import com.google.gson.GsonBuilder

open class BaseModel {
    override fun toString(): String {
        return GsonBuilder().create().toJson(this)
    }

}
