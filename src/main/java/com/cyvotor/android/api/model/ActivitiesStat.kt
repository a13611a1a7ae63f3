/*
 * Holds activity counts for each kind plus a total, and every count starts at zero.
 */
package com.cyvotor.android.api.model

class ActivitiesStat {
    var loginCount: Int = 0
    var commentsCount: Int = 0
    var surveyCount: Int = 0
    var uploadCount: Int = 0
    var followingCount: Int = 0
    var contentCount: Int = 0
    var totalCount: Int = 0
    var votingCount: Int = 0
}
