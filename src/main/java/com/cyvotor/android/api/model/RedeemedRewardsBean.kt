/*
 * Pairs an available point balance with a reward list and description.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class RedeemedRewardsBean {
    var availablePoints: Int = 0
    var items: ArrayList<Reward>? = null
    var description: String? = null
}
