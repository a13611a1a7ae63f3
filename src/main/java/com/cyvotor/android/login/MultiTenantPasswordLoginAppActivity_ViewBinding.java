/*
 * Butter Knife binding for MultiTenantPasswordLoginAppActivity. It fills four view fields on the
 * activity and attaches debounced click listeners on the password mask icon and the
 * forgot-password text. Unbind clears the fields first and then detaches the listeners.
 */
package com.cyvotor.android.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

public final class MultiTenantPasswordLoginAppActivity_ViewBinding implements Unbinder {
  private MultiTenantPasswordLoginAppActivity target;

  private View passwordMaskIconView;

  private View forgotPasswordTextView;

  @UiThread
  public MultiTenantPasswordLoginAppActivity_ViewBinding(MultiTenantPasswordLoginAppActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MultiTenantPasswordLoginAppActivity_ViewBinding(
      final MultiTenantPasswordLoginAppActivity target, View source) {
    this.target = target;

    View view;
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", RelativeLayout.class);
    target.passwordHintTextView = Utils.findRequiredViewAsType(source, R.id.passwordHintTextView, "field 'passwordHintTextView'", TextView.class);
    // One lookup serves both the passwordMaskIcon field and the mask-click handler.
    view = Utils.findRequiredView(source, R.id.passwordMaskIcon, "field 'passwordMaskIcon' and method 'onPasswordMaskClicked'");
    // castView checks that the found view is an ImageView and throws if it is not.
    target.passwordMaskIcon = Utils.castView(view, R.id.passwordMaskIcon, "field 'passwordMaskIcon'", ImageView.class);
    passwordMaskIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPasswordMaskClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgotPasswordText, "method 'onForgotPasswordClicked'");
    forgotPasswordTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy keeps the activity available for clearing its fields after this.target is set
    // to null.
    MultiTenantPasswordLoginAppActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordEditText = null;
    target.progressLayout = null;
    target.passwordHintTextView = null;
    target.passwordMaskIcon = null;

    // The field owners are cleared first, then the stored views lose their listeners.
    passwordMaskIconView.setOnClickListener(null);
    passwordMaskIconView = null;
    forgotPasswordTextView.setOnClickListener(null);
    forgotPasswordTextView = null;
  }
}
