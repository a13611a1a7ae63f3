/*
 * Sorts comments newest first by reversing the sign of the postDate comparison.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.api.model.Comment

class SortCommentsByDate : Comparator<Comment> {

    override fun compare(comment1: Comment?, comment2: Comment?): Int {
        return if (comment1 == null) {
            null
        } else {
            // A missing postDate on either comment throws NullPointerException.
            val compare = comment1.postDate!!.compareTo(comment2?.postDate!!)

            // Clamps to -1, 0 or 1 before times(-1) flips it, e.g. an older comment1 gives -1,
            // then 1, so it sorts later.
            when {
                compare < 0 -> -1
                compare == 0 -> 0
                else -> 1
            }
        }!!.times(-1)
    }
}
