/*
 * Butter Knife binding for ForgotPasswordActivity. It wires click listeners on the reset button
 * and the cancel text to the activity's handlers and keeps each view so unbind can detach them.
 * Unlike most of these bindings, the class is not final and its unbind is marked @CallSuper.
 */
package com.cyvotor.android.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
  private ForgotPasswordActivity target;

  private View resetButtonView;

  private View cancelTextView;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
    // Uses the window's decor view as the root that the ids are searched in.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.resetButton, "method 'onResetPasswordClicked'");
    resetButtonView = view;
    // Butter Knife's debouncing listener ignores further clicks posted in the same frame, so one
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetPasswordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelText, "method 'cancelText'");
    cancelTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelText();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    resetButtonView.setOnClickListener(null);
    resetButtonView = null;
    cancelTextView.setOnClickListener(null);
    cancelTextView = null;
  }
}
