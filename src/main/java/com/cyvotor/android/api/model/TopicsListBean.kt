/*
 * Pairs a list of topics with a total count held as a string.
 */
package com.cyvotor.android.api.model

class TopicsListBean {
    var totalTopicsCount: String? = null
    var topics: ArrayList<Topic>? = null
}
