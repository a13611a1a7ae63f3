/*
 * Decides whether a RewardUserInfo holds the address fields needed.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.api.model.RewardUserInfo

class RewardUserInfoHelper {
    companion object {
        fun isAddressSet(rewardUserInfo: RewardUserInfo): Boolean {
            // All four fields must be non-null; only null counts as unset, so empty strings still
            // pass.
            return rewardUserInfo.addressLine1 != null &&
                    rewardUserInfo.city != null &&
                    rewardUserInfo.firstName != null &&
                    rewardUserInfo.lastName != null
        }
    }
}
