/*
 * Host contract for a categories adapter: it supplies the activity and all topics, and takes
 * loaded content modules together with the adapter built for them.
 */
package com.cyvotor.android.home.view;

import android.app.Activity;

import com.cyvotor.android.api.model.ContentModulesBean;
import com.cyvotor.android.api.model.Topic;
import com.cyvotor.android.home.adapter.ActivitiesAdapter;

import java.util.ArrayList;

public interface CategoriesAdapterView {
    Activity getActivity();

    ArrayList<Topic> getAllTopics();

    void onListContentLoaded(ArrayList<ContentModulesBean> contents, ActivitiesAdapter adapter);
}
