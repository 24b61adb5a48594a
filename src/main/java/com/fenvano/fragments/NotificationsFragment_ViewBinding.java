/*
 * Connects NotificationsFragment's two view fields to the views of an inflated layout, and clears
 * them again on unbind. The constructor looks up each view by id and casts it, failing at once if
 * the layout lacks it. Unbind may be called only once.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class NotificationsFragment_ViewBinding implements Unbinder {
  private NotificationsFragment target;

  @UiThread
  public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
    this.target = target;

    target.notificationsRv = Utils.findRequiredViewAsType(source, R.id.notificationsRv, "field 'notificationsRv'", RecyclerView.class);
    target.noNotifications = Utils.findRequiredViewAsType(source, R.id.no_notifications, "field 'noNotifications'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsFragment target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notificationsRv = null;
    target.noNotifications = null;
  }
}
