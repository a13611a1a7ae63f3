/*
 * Host contract that an activities list adapter reads: the activity, the ContentModulesBean list
 * it displays, and the RecyclerView adapter typed to its view holder.
 */
package com.cyvotor.android.home.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cyvotor.android.api.model.ContentModulesBean;
import com.cyvotor.android.home.adapter.ActivitiesAdapter;

import java.util.ArrayList;

public interface ActivitiesAdapterView {
    Activity getActivity();

    ArrayList<ContentModulesBean> getContent();

    RecyclerView.Adapter<ActivitiesAdapter.ActivityViewHolder> getAdapter();
}
