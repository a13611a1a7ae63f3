/*
 * Payload-free event whose type alone signals that a reward was redeemed.
 */
package com.cyvotor.android.events

class RedeemedRewardEvent
