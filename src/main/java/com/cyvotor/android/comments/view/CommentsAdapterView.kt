package com.cyvotor.android.comments.view

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.base.view.BaseAdapterView
import com.cyvotor.android.comments.adapter.CommentsAdapter
import java.util.ArrayList

interface CommentsAdapterView : BaseAdapterView<Comment> {

    val adapter: RecyclerView.Adapter<CommentsAdapter.ViewHolder>

    fun scrollToPosition(position: Int)

    val activity: Activity

    fun onLoadedComments(comments: ArrayList<Comment>)
}
