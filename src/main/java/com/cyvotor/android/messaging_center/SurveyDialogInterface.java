/*
 * Declares one no-argument void callback that implementing classes must provide.
 */
package com.cyvotor.android.messaging_center;

public interface SurveyDialogInterface {
    void dialogCancelListner();
}
