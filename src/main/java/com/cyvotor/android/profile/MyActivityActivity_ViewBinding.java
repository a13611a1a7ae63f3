/*
 * Wires the activity-statistics screen's views to fields on a MyActivityActivity and sends taps on
 * the toggle button to its handler. Each view is found by id under a root view and stored on the
 * activity. Only the toggle button gets a listener, so it is the one view this binder keeps for
 * unbind. unbind nulls every bound field and detaches that listener, and a second call throws.
 */
package com.cyvotor.android.profile;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daasuu.cat.CountAnimationTextView;
import com.cyvotor.android.library.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class MyActivityActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as released.
   */
  private MyActivityActivity target;

  /**
   * Kept so unbind can detach the click listener after target.toggleButton has been nulled.
   */
  private View toggleButtonView;

  /**
   * Uses the window's decor view as the search root, so the activity's layout must be inflated
   * before this constructor runs.
   */
  @UiThread
  public MyActivityActivity_ViewBinding(MyActivityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException, using its description string, when the id
   * is missing under source or the view is not the requested class.
   */
  @UiThread
  public MyActivityActivity_ViewBinding(final MyActivityActivity target, View source) {
    this.target = target;

    View view;
    target.statsLayout = Utils.findRequiredViewAsType(source, R.id.statsLayout, "field 'statsLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.toggleButton, "field 'toggleButton' and method 'onToggleButtonClicked'");
    target.toggleButton = Utils.castView(view, R.id.toggleButton, "field 'toggleButton'", ImageView.class);
    toggleButtonView = view;
    // Debounced, so taps in quick succession call onToggleButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleButtonClicked(p0);
      }
    });
    // All sixteen stat views, numbered 1 to 4 with a left and a right side, must be
    // CountAnimationTextView, the title views included. The layout must declare that class for
    // each one or the type check here fails.
    target.stat1RightTextView = Utils.findRequiredViewAsType(source, R.id.stat1RightTextView, "field 'stat1RightTextView'", CountAnimationTextView.class);
    target.stat1RightTitleTextView = Utils.findRequiredViewAsType(source, R.id.stat1RightTitleTextView, "field 'stat1RightTitleTextView'", CountAnimationTextView.class);
    target.stat2RightTextView = Utils.findRequiredViewAsType(source, R.id.stat2RightTextView, "field 'stat2RightTextView'", CountAnimationTextView.class);
    target.stat2RightTitleTextView = Utils.findRequiredViewAsType(source, R.id.stat2RightTitleTextView, "field 'stat2RightTitleTextView'", CountAnimationTextView.class);
    target.stat1LeftTextView = Utils.findRequiredViewAsType(source, R.id.stat1LeftTextView, "field 'stat1LeftTextView'", CountAnimationTextView.class);
    target.stat1LeftTitleTextView = Utils.findRequiredViewAsType(source, R.id.stat1LeftTitleTextView, "field 'stat1LeftTitleTextView'", CountAnimationTextView.class);
    target.stat2LeftTextView = Utils.findRequiredViewAsType(source, R.id.stat2LeftTextView, "field 'stat2LeftTextView'", CountAnimationTextView.class);
    target.stat2LeftTitleTextView = Utils.findRequiredViewAsType(source, R.id.stat2LeftTitleTextView, "field 'stat2LeftTitleTextView'", CountAnimationTextView.class);
    target.stat3LeftTextView = Utils.findRequiredViewAsType(source, R.id.stat3LeftTextView, "field 'stat3LeftTextView'", CountAnimationTextView.class);
    target.stat3LeftTitleTextView = Utils.findRequiredViewAsType(source, R.id.stat3LeftTitleTextView, "field 'stat3LeftTitleTextView'", CountAnimationTextView.class);
    target.stat3RightTextView = Utils.findRequiredViewAsType(source, R.id.stat3RightTextView, "field 'stat3RightTextView'", CountAnimationTextView.class);
    target.stat3RightTitleTextView = Utils.findRequiredViewAsType(source, R.id.stat3RightTitleTextView, "field 'stat3RightTitleTextView'", CountAnimationTextView.class);
    target.stat4LeftTextView = Utils.findRequiredViewAsType(source, R.id.stat4LeftTextView, "field 'stat4LeftTextView'", CountAnimationTextView.class);
    target.stat4LeftTitleTextView = Utils.findRequiredViewAsType(source, R.id.stat4LeftTitleTextView, "field 'stat4LeftTitleTextView'", CountAnimationTextView.class);
    target.stat4RightTextView = Utils.findRequiredViewAsType(source, R.id.stat4RightTextView, "field 'stat4RightTextView'", CountAnimationTextView.class);
    target.stat4RightTitleTextView = Utils.findRequiredViewAsType(source, R.id.stat4RightTitleTextView, "field 'stat4RightTitleTextView'", CountAnimationTextView.class);
    // Field name and id differ here: the RecyclerView is looked up by the id list, not by its
    // field name.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    // The id uses underscores while the field is camel case, so renaming either side alone breaks
    // this lookup.
    target.noActivitiesTextView = Utils.findRequiredViewAsType(source, R.id.no_activities_textview, "field 'noActivitiesTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    // target is read into a local and then cleared, so a repeat call finds null and throws instead
    // of nulling fields twice.
    MyActivityActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.statsLayout = null;
    target.toggleButton = null;
    target.stat1RightTextView = null;
    target.stat1RightTitleTextView = null;
    target.stat2RightTextView = null;
    target.stat2RightTitleTextView = null;
    target.stat1LeftTextView = null;
    target.stat1LeftTitleTextView = null;
    target.stat2LeftTextView = null;
    target.stat2LeftTitleTextView = null;
    target.stat3LeftTextView = null;
    target.stat3LeftTitleTextView = null;
    target.stat3RightTextView = null;
    target.stat3RightTitleTextView = null;
    target.stat4LeftTextView = null;
    target.stat4LeftTitleTextView = null;
    target.stat4RightTextView = null;
    target.stat4RightTitleTextView = null;
    target.recyclerView = null;
    target.noActivitiesTextView = null;
    target.progressBar = null;

    // Done last, through the reference held here, because target.toggleButton has already been set
    // to null above.
    toggleButtonView.setOnClickListener(null);
    toggleButtonView = null;
  }
}
