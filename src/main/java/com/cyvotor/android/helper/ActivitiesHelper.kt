/*
 * Wraps each Content in its own single-item module of type MOD, so a content list can be handled
 * as a module list.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentModulesBean

class ActivitiesHelper {
    companion object {
        /**
         * Creates an array of ContentModules list given an array of Content.
         */
        fun convertContentsToContentModules(contents: ArrayList<Content>?) : ArrayList<ContentModulesBean>? {
            // A null list yields null, not an empty list; an empty list yields an empty result.
            contents ?: return null
            val result = ArrayList<ContentModulesBean>()
            contents.forEach {
                val module = ContentModulesBean()
                module.type = ActivityType.MOD
                module.id = it.id
                module.contents.add(it)
                result.add(module)
            }
            return result
        }
    }
}
