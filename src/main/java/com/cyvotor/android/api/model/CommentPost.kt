/*
 * Wraps a single Comment, which stays null until it is set.
 */
package com.cyvotor.android.api.model

class CommentPost {
    var comment: Comment? = null
}
