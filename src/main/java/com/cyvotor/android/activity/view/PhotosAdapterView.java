/*
 * Contract a photo grid's host implements so grid code can reach the hosting activity, the
 * attachments it shows, its adapter and grid view, and the presenter for attachments.
 */
package com.cyvotor.android.activity.view;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.cyvotor.android.api.model.Attachment;
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter;

import java.util.ArrayList;

public interface PhotosAdapterView {

    Activity getActivity();

    AttachmentsPresenter getAttachmentPresenter();

    ArrayList<Attachment> getContent();

    BaseAdapter getAdapter();

    GridView getGridView();

    String getActivityId();

    boolean getIsModContent();
}
