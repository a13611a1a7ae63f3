/*
 * Extension helpers run a callback only when the receiver holds a value, and style the first
 * occurrence of a substring in a SpannableStringBuilder. The two span functions find the text with
 * indexOf, attach a weight span and a black colour span over it, and return the same builder so
 * calls can chain.
 */
package com.cyvotor.android.helper

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

fun Any?.notNull(f: () -> Unit) {
    if (this != null) f.invoke()
}

fun String?.notNullOrEmpty(f: () -> Unit) {
    // Both null and zero-length strings skip the callback.
    if (this != null && this.isNotEmpty()) f.invoke()
}

fun SpannableStringBuilder?.boldSubString(stringToBold: String?): SpannableStringBuilder {
    // A null stringToBold skips all styling and returns the builder unchanged.
    stringToBold?.let {
        val headerTvStartIndex = this?.toString()?.indexOf(stringToBold)!!
        // The end index is exclusive: in "Total: 5", bolding "Total" gives start 0, end 5.
        val headerTvEndIndex = headerTvStartIndex + stringToBold.length
        this?.setSpan(
            StyleSpan(Typeface.BOLD),
            headerTvStartIndex,
            headerTvEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        this?.setSpan(
            ForegroundColorSpan(Color.BLACK),
            headerTvStartIndex,
            headerTvEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return this!!
}

fun SpannableStringBuilder?.unBoldSubString(stringToBold: String?): SpannableStringBuilder {
    stringToBold?.let {
        val headerTvStartIndex = this?.toString()?.indexOf(stringToBold)!!
        val headerTvEndIndex = headerTvStartIndex + stringToBold.length
        // Unlike boldSubString, this attaches a NORMAL style span.
        this?.setSpan(
            StyleSpan(Typeface.NORMAL),
            headerTvStartIndex,
            headerTvEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        this?.setSpan(
            ForegroundColorSpan(Color.BLACK),
            headerTvStartIndex,
            headerTvEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return this!!
}
