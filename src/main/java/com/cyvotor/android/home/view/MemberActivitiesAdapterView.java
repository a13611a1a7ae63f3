/*
 * Host contract that gives a member activities adapter its activity and Content list.
 */
package com.cyvotor.android.home.view;

import android.app.Activity;

import com.cyvotor.android.api.model.Content;

import java.util.ArrayList;

public interface MemberActivitiesAdapterView {
    Activity getActivity();

    ArrayList<Content> getContent();
}
