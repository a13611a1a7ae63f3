/*
 * Lets the code driving description block rows read the blocks, the host activity and the video
 * session timers. It can also ask for the activity to be reloaded or the list redrawn.
 */
package com.cyvotor.android.activity.view;

import android.app.Activity;

import com.cyvotor.android.api.model.DescriptionBlock;

import java.util.ArrayList;
import java.util.Timer;

public interface DescriptionBlocksAdapterView {

    ArrayList<DescriptionBlock> getDescriptionBlocks();

    Activity getActivity();

    ArrayList<Timer> getVideoSessionTimers();

    void refreshActivity();

    void notifyMyDataSetChanged();
}
