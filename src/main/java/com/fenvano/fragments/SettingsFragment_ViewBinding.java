/*
 * Looks up the settings screen's seven views in the inflated layout and stores them in the
 * fragment's fields when constructed, then sets those fields back to null in unbind in the same
 * order. The fragment's row listeners, avatar loading and notification count read these fields, so
 * they work only between the two calls.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ButterKnife binding for SettingsFragment. Each id must be present in the inflated layout with
 * the stated type, or the lookup throws.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null here means the fragment's fields were
   * already released.
   */
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // The avatar view must be a CircleImageView, and the notifications, avatar and sign out rows
    // must be ConstraintLayouts, or the type check fails.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.notifications = Utils.findRequiredViewAsType(source, R.id.notifications, "field 'notifications'", ConstraintLayout.class);
    target.notificationsCount = Utils.findRequiredViewAsType(source, R.id.notifications_count, "field 'notificationsCount'", TextView.class);
    target.changeAvatar = Utils.findRequiredViewAsType(source, R.id.change_avatar, "field 'changeAvatar'", ConstraintLayout.class);
    target.signOut = Utils.findRequiredViewAsType(source, R.id.sign_out, "field 'signOut'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind on the same binding throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so no path through this binding reaches
    // the fragment afterwards.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.email = null;
    target.notifications = null;
    target.notificationsCount = null;
    target.changeAvatar = null;
    target.signOut = null;
  }
}
