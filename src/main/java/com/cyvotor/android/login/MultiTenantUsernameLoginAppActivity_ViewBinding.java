/*
 * Butter Knife binding for MultiTenantUsernameLoginAppActivity. The constructor assigns the
 * username field and progress layout to the activity, and unbind nulls them. No click listeners
 * are attached.
 */
package com.cyvotor.android.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

public final class MultiTenantUsernameLoginAppActivity_ViewBinding implements Unbinder {
  private MultiTenantUsernameLoginAppActivity target;

  @UiThread
  public MultiTenantUsernameLoginAppActivity_ViewBinding(
      MultiTenantUsernameLoginAppActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MultiTenantUsernameLoginAppActivity_ViewBinding(
      MultiTenantUsernameLoginAppActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not an EditText.
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.usernameEditText, "field 'usernameEditText'", EditText.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MultiTenantUsernameLoginAppActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameEditText = null;
    target.progressLayout = null;
  }
}
