/*
 * Connects ForgotPasswordFragment's fields to views found by id in the inflated layout and routes
 * reset button clicks to startResetPassword. unbind undoes both. Each lookup requires the view to
 * exist and have the stated type, and the quoted field text describes the failure.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvano.R;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  /**
   * Holds the reset button so unbind can still remove its click listener after the target's field
   * is cleared.
   */
  private View view7f0a01b7;

  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    view = Utils.findRequiredView(source, R.id.resetPassword, "field 'resetPassword' and method 'startResetPassword'");
    target.resetPassword = Utils.castView(view, R.id.resetPassword, "field 'resetPassword'", Button.class);
    view7f0a01b7 = view;
    // DebouncingOnClickListener collapses rapid repeated clicks before they reach doClick, adding
    // to the button disabling done in startResetPassword.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startResetPassword();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.back_arrow, "field 'backArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.resetPassword = null;
    target.progressBar = null;
    target.backArrow = null;

    // Removing the listener stops the button from keeping a callback into the fragment.
    view7f0a01b7.setOnClickListener(null);
    view7f0a01b7 = null;
  }
}
