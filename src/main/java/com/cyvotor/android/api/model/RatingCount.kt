/*
 * Wraps one nullable rating count, which stays null until assigned.
 */
package com.cyvotor.android.api.model

class RatingCount {
    var ratingCount: Int? = null
}
