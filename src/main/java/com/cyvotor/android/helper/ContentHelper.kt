/*
 * Extension functions that build an activity subtitle from a Content's post date and, in one
 * variant, its author's username, using localized format strings.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.library.R

/**
 * The !! throws when FCApp.application is null.
 */
fun Content.constructActivitySubTitle(): String {
    return String.format(
        FCApp.application?.resources?.getString(R.string.activity_started_by)!!,
        DateHelper.getFormattedDate(this.postDate),
        this.author?.username
    )
}

fun Content.constructActivitySubTitleWithNoAuthor(): String {
    return String.format(
            FCApp.application?.resources?.getString(R.string.activity_started_by_no_author)!!,
            DateHelper.getFormattedDate(this.postDate)
    )
}
