/*
 * Collects what arrives after login: the user, topics, labels, categories, footer pages and
 * display flags. Two booleans are worked out from actionRequired each time they are read.
 */
package com.cyvotor.android.api.model

class PostLogin {
    var loggedinUser: User? = null
    var topics: List<Topic>? = null
    var labels: LabelsBean? = null
    var actionRequired: ActionRequired? = null
    var requiredSurvey: Survey? = null
    var contentCategories: List<CategoryDetail>? = null
    var hideTopicsIcon: Boolean = false
    var footerPages: ArrayList<FooterPageBean>? = null
    var hidePoweredBy = false
    var hidePeopleIcon: Boolean = false
    var gdprAgreement: String? = null
    /**
     * Unlike the other flags, this one defaults to true when it is not set.
     */
    var pushNotificationsEnabled = true


    // Derived from actionRequired; the stored value is only written by the setter.
    var needsToAgreeOnGPDR : Boolean = false
        get() = actionRequired != null && actionRequired == ActionRequired.GDPR_AGREEMENT

    /**
     * Follows the same pattern and is true only when actionRequired is ACCOUNT_QUESTIONS.
     * Assigning a value does not change what is read.
     */
    var needsAccountQuestions : Boolean = false
        get() = actionRequired != null && actionRequired == ActionRequired.ACCOUNT_QUESTIONS
}
