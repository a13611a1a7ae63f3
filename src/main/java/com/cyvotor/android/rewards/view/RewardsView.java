package com.cyvotor.android.rewards.view;

import android.app.Activity;
import android.text.Spannable;

import com.cyvotor.android.api.model.Reward;

import java.util.ArrayList;

/**
 * View of the available and redeemed rewards tabs. A Java interface, so that the presenters
 * can read {@code parentActivity} as a property while the fragments override {@code getParentActivity()}.
 */
public interface RewardsView {
    void setAvailablePoints(Spannable content);

    void onRewardsLoaded(ArrayList<Reward> rewards, int availablePoints);

    void scrollViewToTop();

    Activity getParentActivity();

    void setShowRewardView(boolean show);

    void setShowRewardEmptyView(boolean show);

    void setShowLoading(boolean show);

    void setShowAvailablePoints(boolean show);

    void setEmptyViewText(String text);
}
