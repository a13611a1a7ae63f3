/*
 * A list of comments together with the total comment count.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class CommentsListBean {

    var totalCommentsCount: Int = 0
    var comments: ArrayList<Comment>? = null

}
