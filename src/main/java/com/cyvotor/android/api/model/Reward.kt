/*
 * Mutable reward record that implements Serializable, so instances can pass through Java object
 * serialization; its enum, String and ArrayList fields are serializable as well.
 */
package com.cyvotor.android.api.model

import java.io.Serializable

class Reward : Serializable {
    var id: String? = null
    var title: String? = null
    var rewardType: String? = null
    var description: String? = null
    var availabilityMessage: String? = null
    var currencyValue: Int = 0
    var currencySign: String? = null
    var redemptionValue: Int = 0
    var availability: RewardAvailability? = null
    var redemptionStatus: RewardStatus? = null
    var redemptionDates: ArrayList<String>? = null
    var thumbUrl: String? = null
    /**
     * Held as a Long defaulting to 0, while lastUpdateDate is kept as a String.
     */
    var userExpirationDate: Long = 0
    var lastUpdateDate: String? = null
}
