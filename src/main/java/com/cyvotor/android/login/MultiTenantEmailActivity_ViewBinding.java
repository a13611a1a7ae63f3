/*
 * Butter Knife binding for MultiTenantEmailActivity. It attaches a debounced click listener on the
 * "login with email link" text and keeps the view so unbind can remove the listener later.
 */
package com.cyvotor.android.login;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

public final class MultiTenantEmailActivity_ViewBinding implements Unbinder {
  private MultiTenantEmailActivity target;

  private View loginWithEmailLinkTextView;

  @UiThread
  public MultiTenantEmailActivity_ViewBinding(MultiTenantEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MultiTenantEmailActivity_ViewBinding(final MultiTenantEmailActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the string names the handler in the error.
    view = Utils.findRequiredView(source, R.id.loginWithEmailLinkText, "method 'onLoginWithEmailLinkTextClicked'");
    loginWithEmailLinkTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginWithEmailLinkTextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching the listener releases the listener's reference to the activity.
    loginWithEmailLinkTextView.setOnClickListener(null);
    loginWithEmailLinkTextView = null;
  }
}
