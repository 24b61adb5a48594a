/*
 * Writes LoginStep1Fragment's email field, Next button and progress bar from the inflated root.
 * unbind nulls them once, and a second call throws.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

/**
 * ButterKnife binding for LoginStep1Fragment. Each id must be present in the inflated layout with
 * the stated type, or the lookup throws.
 */
public class LoginStep1Fragment_ViewBinding implements Unbinder {
  private LoginStep1Fragment target;

  @UiThread
  public LoginStep1Fragment_ViewBinding(LoginStep1Fragment target, View source) {
    this.target = target;

    // The type must match as well: an id that belongs to a different widget kind makes the cast
    // throw.
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginStep1Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.next = null;
    target.progressBar = null;
  }
}
