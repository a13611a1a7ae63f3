/*
 * Extends BaseView with one method that returns a support-library Fragment.
 */
package com.cyvotor.android.web.view;

import android.support.v4.app.Fragment;

import com.cyvotor.android.base.view.BaseView;

public interface GPDRWebContainerView extends BaseView {

    Fragment getWebViewFragment();
}
