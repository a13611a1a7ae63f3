/*
 * Butter Knife binding for ExploreFragment. The constructor looks up five required child views in
 * the source view and assigns them to the fragment's fields, and unbind sets those fields back to
 * null.
 */
package com.cyvotor.android.home.fragment;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.wang.avi.AVLoadingIndicatorView;

public final class ExploreFragment_ViewBinding implements Unbinder {
  private ExploreFragment target;

  @UiThread
  public ExploreFragment_ViewBinding(ExploreFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted string names the field in that error.
    target.smartTabLayout = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'smartTabLayout'", SmartTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.toolBarProgressBar = Utils.findRequiredViewAsType(source, R.id.toolBarProgressBar, "field 'toolBarProgressBar'", AVLoadingIndicatorView.class);
    target.homeUpperLogo = Utils.findRequiredViewAsType(source, R.id.homeUpperLogo, "field 'homeUpperLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    ExploreFragment target = this.target;
    // Calling unbind a second time throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smartTabLayout = null;
    target.viewPager = null;
    target.progressBar = null;
    target.toolBarProgressBar = null;
    target.homeUpperLogo = null;
  }
}
