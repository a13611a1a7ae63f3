/*
 * Common screen operations that presenters call on any view: alert dialogs with one dismiss button
 * or two choices, action bar and back-button toggles, an API error hook, the hosting BaseActivity,
 * and starting an Intent.
 */
package com.cyvotor.android.base.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvotor.android.base.BaseActivity;

// A Java interface, so that callers can use both `baseActivity` and `getBaseActivity()`.
public interface BaseView {

    void showAlertDialogWithDismiss(String title, String message);

    void showAlertDialogWithDismiss(String title, String message, DialogInterface.OnClickListener listener);

    /**
     * The two-option overloads differ only by the optional title; each button gets its own click
     * listener.
     */
    void showAlertDialogWithTwoOptions(String message, String positiveText, String negativeText,
                                       DialogInterface.OnClickListener positivelistener, DialogInterface.OnClickListener negativelistener);

    void showAlertDialogWithTwoOptions(String title, String message, String positiveText, String negativeText,
                                       DialogInterface.OnClickListener positivelistener, DialogInterface.OnClickListener negativelistener);

    void setShowActionBar(boolean show);

    void setEnableBackClick(boolean enable);

    void onApiError(String message);

    BaseActivity getBaseActivity();

    void navigateToActivity(Intent intent);
}
