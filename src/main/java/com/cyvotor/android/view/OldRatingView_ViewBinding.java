/*
 * Finds an OldRatingView's seek bar, five star images and layout among its child views and stores
 * them in its fields. unbind nulls those fields again. Each lookup throws if an id is missing or
 * the view has the wrong type, so the children must exist before construction.
 */
package com.cyvotor.android.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

public final class OldRatingView_ViewBinding implements Unbinder {
  private OldRatingView target;

  @UiThread
  public OldRatingView_ViewBinding(OldRatingView target) {
    // The view serves as both the target and the lookup root, so it searches only its own
    // children.
    this(target, target);
  }

  @UiThread
  public OldRatingView_ViewBinding(OldRatingView target, View source) {
    this.target = target;

    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.star1ImageView = Utils.findRequiredViewAsType(source, R.id.star1ImageView, "field 'star1ImageView'", ImageView.class);
    target.star2ImageView = Utils.findRequiredViewAsType(source, R.id.star2ImageView, "field 'star2ImageView'", ImageView.class);
    target.star3ImageView = Utils.findRequiredViewAsType(source, R.id.star3ImageView, "field 'star3ImageView'", ImageView.class);
    target.star4ImageView = Utils.findRequiredViewAsType(source, R.id.star4ImageView, "field 'star4ImageView'", ImageView.class);
    target.star5ImageView = Utils.findRequiredViewAsType(source, R.id.star5ImageView, "field 'star5ImageView'", ImageView.class);
    target.ratingViewLayout = Utils.findRequiredViewAsType(source, R.id.ratingViewLayout, "field 'ratingViewLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    OldRatingView target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind call takes the exception path.
    this.target = null;

    target.seekBar = null;
    target.star1ImageView = null;
    target.star2ImageView = null;
    target.star3ImageView = null;
    target.star4ImageView = null;
    target.star5ImageView = null;
    target.ratingViewLayout = null;
  }
}
