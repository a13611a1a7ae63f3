/*
 * Wraps a single Comment under a comment field.
 */
package com.cyvotor.android.api.model

class CommentWrapper {
    var comment: Comment? = null
}
