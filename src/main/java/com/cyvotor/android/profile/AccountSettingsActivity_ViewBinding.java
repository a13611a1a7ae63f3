/*
 * Wires the account settings screen's views to fields on an AccountSettingsActivity and sends
 * their clicks and checkbox changes to the activity's handler methods. The constructor finds each
 * view by id under a root view, stores it on the activity and attaches its listener. The six views
 * that carry listeners are also kept here so unbind can detach them later. unbind may run once;
 * afterwards the activity's view fields are null and none of its handlers is called back.
 */
package com.cyvotor.android.profile;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvotor.android.library.R;

import me.philio.pinentry.PinEntryView;

public final class AccountSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private AccountSettingsActivity target;

  /**
   * Held apart from the activity's own field so unbind can still remove the listener after that
   * field has been nulled; the same holds for the next four view references.
   */
  private View dateOfBirthEditTextView;

  private View termsCheckBoxView;

  private View viewTermsTextView;

  private View verifyTextView;

  private View editProfileQuestionsLayoutView;

  /**
   * The activity has no field for the profile image, so this reference is the only way to reach
   * the view and detach its click listener.
   */
  private View profileImageViewView;

  /**
   * Searches the whole window starting at its decor view, so the activity's content layout must
   * already be set or every required lookup below fails.
   */
  @UiThread
  public AccountSettingsActivity_ViewBinding(AccountSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Views are bound in order under source. findRequiredView throws IllegalStateException when an
   * id is absent, and castView throws when the view has another type; both use the description
   * string in the message. A layout lacking any of these ids therefore fails here, not on first
   * use.
   */
  @UiThread
  public AccountSettingsActivity_ViewBinding(final AccountSettingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dateOfBirthEditText, "field 'dateOfBirthEditText' and method 'onDateOfBirthEditTextClicked'");
    target.dateOfBirthEditText = Utils.castView(view, R.id.dateOfBirthEditText, "field 'dateOfBirthEditText'", EditText.class);
    dateOfBirthEditTextView = view;
    // The debouncing listener ignores a second tap that arrives in quick succession, so one double
    // tap does not run the date handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateOfBirthEditTextClicked(p0);
      }
    });
    target.genderSpinner = Utils.findRequiredViewAsType(source, R.id.genderSpinner, "field 'genderSpinner'", Spinner.class);
    target.genderText = Utils.findRequiredViewAsType(source, R.id.genderText, "field 'genderText'", TextView.class);
    target.spinnerBottomLine = Utils.findRequiredView(source, R.id.spinnerBottomLine, "field 'spinnerBottomLine'");
    target.phoneNumberLayout = Utils.findRequiredViewAsType(source, R.id.phoneNumberLayout, "field 'phoneNumberLayout'", RelativeLayout.class);
    target.phoneNumberTitle = Utils.findRequiredViewAsType(source, R.id.phoneNumberTitle, "field 'phoneNumberTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.termsCheckBox, "field 'termsCheckBox' and method 'onTermsCheckBoxChecked'");
    target.termsCheckBox = Utils.castView(view, R.id.termsCheckBox, "field 'termsCheckBox'", CheckBox.class);
    termsCheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onTermsCheckBoxChecked(p1);
      }
    });
    target.termsLayout = Utils.findRequiredViewAsType(source, R.id.termsLayout, "field 'termsLayout'", RelativeLayout.class);
    target.termsTitleText = Utils.findRequiredViewAsType(source, R.id.termsTitleText, "field 'termsTitleText'", TextView.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", EditText.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", EditText.class);
    target.emailAddressEditText = Utils.findRequiredViewAsType(source, R.id.emailAddressEditText, "field 'emailAddressEditText'", EditText.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.usernameEditText, "field 'usernameEditText'", EditText.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.viewTermsText, "field 'viewTermsText' and method 'onViewTermsClicked'");
    target.viewTermsText = Utils.castView(view, R.id.viewTermsText, "field 'viewTermsText'", TextView.class);
    viewTermsTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewTermsClicked(p0);
      }
    });
    target.acceptTermsText = Utils.findRequiredViewAsType(source, R.id.acceptTermsText, "field 'acceptTermsText'", TextView.class);
    target.birthdayInputLayout = Utils.findRequiredViewAsType(source, R.id.birthdayInputLayout, "field 'birthdayInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.verifyText, "field 'verifyText' and method 'onVerifyTextClicked'");
    target.verifyText = Utils.castView(view, R.id.verifyText, "field 'verifyText'", TextView.class);
    verifyTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifyTextClicked(p0);
      }
    });
    target.pinEntry = Utils.findRequiredViewAsType(source, R.id.pinEntry, "field 'pinEntry'", PinEntryView.class);
    target.pinEntryLayout = Utils.findRequiredViewAsType(source, R.id.pinEntryLayout, "field 'pinEntryLayout'", LinearLayout.class);
    // The whole layout acts as a button: a click anywhere inside it calls onSaveClicked.
    view = Utils.findRequiredView(source, R.id.editProfileQuestionsLayout, "field 'editProfileQuestionsLayout' and method 'onSaveClicked'");
    target.editProfileQuestionsLayout = Utils.castView(view, R.id.editProfileQuestionsLayout, "field 'editProfileQuestionsLayout'", RelativeLayout.class);
    editProfileQuestionsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked(p0);
      }
    });
    // Bound only for its click handler; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.profileImageView, "method 'onProfileImageClicked'");
    profileImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileImageClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local lets the field be cleared before the work below, so a repeat call sees
    // null and throws.
    AccountSettingsActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.dateOfBirthEditText = null;
    target.genderSpinner = null;
    target.genderText = null;
    target.spinnerBottomLine = null;
    target.phoneNumberLayout = null;
    target.phoneNumberTitle = null;
    target.termsCheckBox = null;
    target.termsLayout = null;
    target.termsTitleText = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.emailAddressEditText = null;
    target.usernameEditText = null;
    target.progressLayout = null;
    target.viewTermsText = null;
    target.acceptTermsText = null;
    target.birthdayInputLayout = null;
    target.verifyText = null;
    target.pinEntry = null;
    target.pinEntryLayout = null;
    target.editProfileQuestionsLayout = null;

    // Listeners are removed through the references held here because the activity fields nulled
    // above no longer reach these views. Without this step the views would keep calling into the
    // released activity.
    dateOfBirthEditTextView.setOnClickListener(null);
    dateOfBirthEditTextView = null;
    ((CompoundButton) termsCheckBoxView).setOnCheckedChangeListener(null);
    termsCheckBoxView = null;
    viewTermsTextView.setOnClickListener(null);
    viewTermsTextView = null;
    verifyTextView.setOnClickListener(null);
    verifyTextView = null;
    editProfileQuestionsLayoutView.setOnClickListener(null);
    editProfileQuestionsLayoutView = null;
    profileImageViewView.setOnClickListener(null);
    profileImageViewView = null;
  }
}
