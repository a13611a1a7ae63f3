/*
 * Butter Knife binding for SingleTenantLoginActivity. It attaches debounced click listeners on the
 * login button, the forgot-password text and the not-member text, each calling a no-argument
 * handler on the activity. Unbind removes all three listeners.
 */
package com.cyvotor.android.login;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

public final class SingleTenantLoginActivity_ViewBinding implements Unbinder {
  private SingleTenantLoginActivity target;

  private View loginButtonView;

  private View forgotPasswordTextView;

  private View notMemberTextView;

  @UiThread
  public SingleTenantLoginActivity_ViewBinding(SingleTenantLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleTenantLoginActivity_ViewBinding(final SingleTenantLoginActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the string names the handler in that error.
    view = Utils.findRequiredView(source, R.id.loginButton, "method 'onLoginClicked'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgotPasswordText, "method 'onForgotPasswordClicked'");
    forgotPasswordTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.notMemberText, "method 'notMemberText'");
    notMemberTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notMemberText();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each stored view loses its listener so that none keeps the activity reachable.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    forgotPasswordTextView.setOnClickListener(null);
    forgotPasswordTextView = null;
    notMemberTextView.setOnClickListener(null);
    notMemberTextView = null;
  }
}
