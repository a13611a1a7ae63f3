/*
 * Finds the reward screen's views under a root view and stores them in a RewardActivity's fields.
 * It also routes taps on the redeem button to the activity's redeemButtonClicked method. The
 * instance keeps the activity and the button view so that unbind can null the fields and detach
 * the click listener. Each lookup throws if its id is missing or the view has the wrong type, so
 * the layout must already be in place when this is constructed.
 */
package com.cyvotor.android.rewards;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class RewardActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private RewardActivity target;

  /**
   * Kept separately so unbind can still remove the listener after target.redeemButton has been
   * nulled.
   */
  private View redeemButtonView;

  @UiThread
  public RewardActivity_ViewBinding(RewardActivity target) {
    // The window's decor view is the lookup root, so the activity's content view must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RewardActivity_ViewBinding(final RewardActivity target, View source) {
    this.target = target;

    View view;
    target.pointsTextView = Utils.findRequiredViewAsType(source, R.id.pointsTextView, "field 'pointsTextView'", TextView.class);
    target.rewardDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.rewardDescriptionTextView, "field 'rewardDescriptionTextView'", TextView.class);
    target.rewardImageView = Utils.findRequiredViewAsType(source, R.id.rewardImageView, "field 'rewardImageView'", ImageView.class);
    target.rewardTitleTextView = Utils.findRequiredViewAsType(source, R.id.rewardTitleTextView, "field 'rewardTitleTextView'", TextView.class);
    target.rewardValueTextView = Utils.findRequiredViewAsType(source, R.id.rewardValueTextView, "field 'rewardValueTextView'", TextView.class);
    target.redeemPointsTextView = Utils.findRequiredViewAsType(source, R.id.redeemPointsTextView, "field 'redeemPointsTextView'", TextView.class);
    target.lockedLayout = Utils.findRequiredViewAsType(source, R.id.lockedLayout, "field 'lockedLayout'", LinearLayout.class);
    // Fetched once as a plain View because the same view both fills the field and receives the
    // listener.
    view = Utils.findRequiredView(source, R.id.redeemButton, "field 'redeemButton' and method 'redeemButtonClicked'");
    target.redeemButton = Utils.castView(view, R.id.redeemButton, "field 'redeemButton'", Button.class);
    redeemButtonView = view;
    // The debouncing listener filters rapid repeat taps before forwarding the clicked view to
    // redeemButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redeemButtonClicked(p0);
      }
    });
    target.preRedeemTextView = Utils.findRequiredViewAsType(source, R.id.preRedeemTextView, "field 'preRedeemTextView'", TextView.class);
    target.redeemStatusTextView = Utils.findRequiredViewAsType(source, R.id.redeemStatusTextView, "field 'redeemStatusTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.redemptionListText = Utils.findRequiredViewAsType(source, R.id.redemptionListText, "field 'redemptionListText'", TextView.class);
  }

  @Override
  public void unbind() {
    // Read into a local so the field can be cleared first while the activity's fields are still
    // reachable.
    RewardActivity target = this.target;
    // A repeated unbind fails loudly instead of silently nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pointsTextView = null;
    target.rewardDescriptionTextView = null;
    target.rewardImageView = null;
    target.rewardTitleTextView = null;
    target.rewardValueTextView = null;
    target.redeemPointsTextView = null;
    target.lockedLayout = null;
    target.redeemButton = null;
    target.preRedeemTextView = null;
    target.redeemStatusTextView = null;
    target.progressBar = null;
    target.redemptionListText = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the button
    // no longer keeps the activity reachable.
    redeemButtonView.setOnClickListener(null);
    redeemButtonView = null;
  }
}
