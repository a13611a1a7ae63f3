/*
 * Extends BaseAdapterView so the comments list is read through getContent, and adds the
 * RecyclerView adapter, scrolling, the hosting activity and a callback for a loaded batch of
 * comments.
 */
package com.cyvotor.android.comments.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import com.cyvotor.android.api.model.Comment;
import com.cyvotor.android.base.view.BaseAdapterView;
import com.cyvotor.android.comments.adapter.CommentsAdapter;
import java.util.ArrayList;

public interface CommentsAdapterView extends BaseAdapterView<Comment> {

    RecyclerView.Adapter<CommentsAdapter.ViewHolder> getAdapter();

    void scrollToPosition(int position);

    Activity getActivity();

    void onLoadedComments(ArrayList<Comment> comments);
}
