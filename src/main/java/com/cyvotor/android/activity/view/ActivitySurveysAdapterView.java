/*
 * Gives ActivitySurveysAdapterPresenter the survey list and the host activity it needs to bind
 * rows.
 */
package com.cyvotor.android.activity.view;

import android.app.Activity;

import com.cyvotor.android.api.model.Survey;

import java.util.ArrayList;

public interface ActivitySurveysAdapterView {

    ArrayList<Survey> getSurveys();

    Activity getActivity();
}
