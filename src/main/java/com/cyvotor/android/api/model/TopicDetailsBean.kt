/*
 * Groups a topic with its content modules and their total count.
 */
package com.cyvotor.android.api.model

class TopicDetailsBean {
    var topic: Topic? = null
    var totalContentModulesCount: Int = 0
    var contentModules: ArrayList<ContentModulesBean>? = null
}
