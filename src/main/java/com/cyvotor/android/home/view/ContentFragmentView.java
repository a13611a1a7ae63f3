/*
 * Contract a home content fragment implements for a presenter. Topics can be loaded, cleared, read
 * or appended one at a time, home data delivered and loading shown, and the activity and logo view
 * reached.
 */
package com.cyvotor.android.home.view;

import android.app.Activity;
import android.widget.ImageView;

import com.cyvotor.android.api.model.HomeDataBean;
import com.cyvotor.android.api.model.Topic;

import java.util.ArrayList;
import java.util.List;

public interface ContentFragmentView {
    Activity getActivity();

    void onTopicsLoaded(ArrayList<Topic> contentCategories);

    void clearTopics();

    void onHomeContentLoaded(HomeDataBean homeContent);

    List<Topic> getTopics();

    void addTopic(Topic topic);

    void setShowLoading(boolean show);

    ImageView getHomeLogo();
}
