/*
 * A rewards listing: an available points count, a description and the reward items.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class AvailableRewardsBean {
    var availablePoints: Int = 0
    var description: String? = null
    var items: ArrayList<Reward>? = null
}
