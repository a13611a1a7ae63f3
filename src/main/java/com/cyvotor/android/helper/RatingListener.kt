/*
 * Callback that receives the integer value once a rating is finished.
 */
package com.cyvotor.android.helper

interface RatingListener {
    fun finishedRating(value: Int)
}
