/*
 * Butter Knife binding for MultiTenantCheckEmailActivity. It attaches a debounced click listener
 * on the email button that calls the activity's handler, and unbind removes that listener.
 */
package com.cyvotor.android.login;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

public final class MultiTenantCheckEmailActivity_ViewBinding implements Unbinder {
  private MultiTenantCheckEmailActivity target;

  private View emailButtonView;

  @UiThread
  public MultiTenantCheckEmailActivity_ViewBinding(MultiTenantCheckEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MultiTenantCheckEmailActivity_ViewBinding(final MultiTenantCheckEmailActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.emailButton, "method 'onEmailButtonClicked'");
    emailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on to the handler.
        target.onEmailButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    emailButtonView.setOnClickListener(null);
    emailButtonView = null;
  }
}
