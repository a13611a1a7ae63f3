/*
 * Presenter for the message composer screen. It keeps the view it was built with so it can read
 * the composer title string from that view's base activity for the action bar, and leaves the
 * read-only, child-creation and API-error callbacks empty.
 */
package com.cyvotor.android.messaging_center;

import android.os.Bundle;

import com.cyvotor.android.base.presenter.BasePresenter;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.library.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessageComposerPresenter extends BasePresenter {

    private BaseView mView;


    public MessageComposerPresenter(BaseView baseView) {
        super(baseView);
        mView = baseView;
    }

    @Nullable
    @Override
    public String getActionBarTitle() {
        return mView.getBaseActivity().getString(R.string.message_composer_title);
    }

    @Override
    public void onReadOnlyAccess() {

    }

    @Override
    public void onCreateChild(Bundle savedInstance) {

    }

    @Override
    public void onApiError(@NotNull String error) {

    }

}
