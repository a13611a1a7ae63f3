/*
 * Holds account settings flags that say which fields are included or required, plus the terms
 * text, the terms label and the user.
 */
package com.cyvotor.android.api.model

class AccountSettingsBean {
    var isAgeRequired: Boolean = false
    var termsText: String? = null
    var isAgreeToTermsIncluded: Boolean = false
    /**
     * Unlike the other flags, this one is nullable, so null stands apart from false.
     */
    var isAgreeToTermsAsCheckbox: Boolean? = null
    var isChangeUsernameAllowed: Boolean = false
    var isAvatarIncluded = false
    var termsLabel: String? = null
    var user: Author? = null
    var isBirthMonthIncluded = false
    var isBirthDayIncluded = false
    var isGenderIncluded = false
        /**
         * With a private setter, code outside the class can read this flag but not assign it.
         */
        private set
    var isGenderRequired = false
    var isMobileNumberRequired = false
        private set
    var isAgeIncluded = false
        private set
}
