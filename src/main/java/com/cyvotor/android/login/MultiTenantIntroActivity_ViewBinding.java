/*
 * Butter Knife binding for MultiTenantIntroActivity. It attaches debounced click listeners on the
 * magic-link and sign-in-manually layouts, and each listener forwards the clicked view to its
 * handler. Unbind removes both listeners.
 */
package com.cyvotor.android.login;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

public final class MultiTenantIntroActivity_ViewBinding implements Unbinder {
  private MultiTenantIntroActivity target;

  private View magicLinkLayoutView;

  private View signInManuallyLayoutView;

  @UiThread
  public MultiTenantIntroActivity_ViewBinding(MultiTenantIntroActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MultiTenantIntroActivity_ViewBinding(final MultiTenantIntroActivity target, View source) {
    this.target = target;

    // The same local variable is reused for each lookup, while the per-view fields keep the
    // references that unbind needs.
    View view;
    view = Utils.findRequiredView(source, R.id.magicLinkLayout, "method 'onMagicLinkLayoutClicked'");
    magicLinkLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMagicLinkLayoutClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.signInManuallyLayout, "method 'onSignInManuallyLayoutClicked'");
    signInManuallyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInManuallyLayoutClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Both listeners are removed so neither keeps the activity reachable.
    magicLinkLayoutView.setOnClickListener(null);
    magicLinkLayoutView = null;
    signInManuallyLayoutView.setOnClickListener(null);
    signInManuallyLayoutView = null;
  }
}
