/*
 * Holds display and feature settings as mutable properties. Strings and the list default to null,
 * and every flag defaults to false.
 */
package com.cyvotor.android.api.model

class LoginSettings {
    var description: String? = null
    var linkColor: String? = null
    var isRememberMeEnabled = false
    var isPointsEnabled = false
    var isRecruitmentEnabled = false
    var appVersion: String? = null
    var rewardsEnabled = false
    var backgroundColor: String? = null
    var title: String? = null
    var recruitmentLink: String? = null
    var recruitmentMessage: String? = null
    var socialSettings: List<String>? = null
}
