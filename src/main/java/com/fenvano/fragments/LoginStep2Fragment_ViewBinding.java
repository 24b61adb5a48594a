/*
 * Looks up the login screen's five views in the inflated layout and stores them in the fragment's
 * fields when constructed, then sets those fields back to null in unbind. The fragment's listeners
 * can use the fields only between these two calls.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

/**
 * ButterKnife binding for LoginStep2Fragment. Each id must be present in the inflated layout with
 * the stated type, or the lookup throws.
 */
public class LoginStep2Fragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null here means the bindings are already
   * gone.
   */
  private LoginStep2Fragment target;

  @UiThread
  public LoginStep2Fragment_ViewBinding(LoginStep2Fragment target, View source) {
    this.target = target;

    // The quoted field name goes into the exception message if the id is missing or has another
    // type.
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.back_arrow, "field 'backArrow'", ImageView.class);
    target.forgotPassword = Utils.findRequiredViewAsType(source, R.id.forgot_password, "field 'forgotPassword'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginStep2Fragment target = this.target;
    // A second unbind on the same binding throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.password = null;
    target.login = null;
    target.progressBar = null;
    target.backArrow = null;
    target.forgotPassword = null;
  }
}
