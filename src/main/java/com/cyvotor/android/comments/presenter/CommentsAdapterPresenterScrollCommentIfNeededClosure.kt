/*
 * Scrolls a comment holder's list vertically by a pixel offset. The offset is read from the shared
 * reference only at run time and must be non-null by then.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.comments.adapter.CommentsAdapter

import java.util.concurrent.atomic.AtomicReference

internal class CommentsAdapterPresenterScrollCommentIfNeededClosure(private val holder: CommentsAdapter.ViewHolder, private val deltaPositionY: AtomicReference<Double?>) : Runnable {
    override fun run() {
        holder.recyclerView.smoothScrollBy(0, deltaPositionY.get()!!.toInt())
    }
}
