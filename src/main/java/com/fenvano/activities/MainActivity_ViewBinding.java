/*
 * Looks up MainActivity's toolbar, spinners, titles and notification views by id and writes them
 * into the activity's fields, then ties six views to activity methods through debounced click
 * listeners. The constructor must run after the layout is set. unbind then nulls every field it
 * filled and detaches every listener it attached. The notification container and scan button carry
 * only a handler, so this object's own view fields are the sole reference unbind has to them.
 */
package com.fenvano.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvano.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds MainActivity's views and click handlers by id. The views with a click handler are kept
 * so unbind can remove the listeners.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which reads it to tell a first call from a
   * repeat.
   */
  private MainActivity target;

  private View viewSearch;

  private View viewBackArrow;

  private View viewCancel;

  private View viewAvatar;

  private View viewNotificationContainer;

  private View viewScanQr;

  public MainActivity_ViewBinding(MainActivity target) {
    // Looks up views from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is missing under source or the view has another type. A layout
   * change that drops one of these ids therefore fails here, before any other field is set, rather
   * than later as a null field.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", ConstraintLayout.class);
    target.workspacesContainer = Utils.findRequiredViewAsType(source, R.id.workspaces, "field 'workspacesContainer'", ConstraintLayout.class);
    target.notificationValue = Utils.findRequiredViewAsType(source, R.id.notification_value, "field 'notificationValue'", TextView.class);
    target.notificationBubble = Utils.findRequiredViewAsType(source, R.id.notification_bubble, "field 'notificationBubble'", ImageView.class);
    target.workspacesSpinner = Utils.findRequiredViewAsType(source, R.id.workspaces_spinner, "field 'workspacesSpinner'", Spinner.class);
    target.sortSpinner = Utils.findRequiredViewAsType(source, R.id.sort_spinner, "field 'sortSpinner'", Spinner.class);
    target.currentWorkspace = Utils.findRequiredViewAsType(source, R.id.current_workspace, "field 'currentWorkspace'", TextView.class);
    target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
    target.sortDown = Utils.findRequiredViewAsType(source, R.id.sort_down, "field 'sortDown'", ImageView.class);
    target.settingsToolbar = Utils.findRequiredViewAsType(source, R.id.settings_toolbar, "field 'settingsToolbar'", RelativeLayout.class);
    // A view that is both a field and a click target is looked up once as a plain View and then
    // cast for the field. The description string names both the field and the method, so a failure
    // message points to either.
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'onSearchTap'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", ImageView.class);
    viewSearch = view;
    // Each click goes straight to a MainActivity method. The debouncing base class drops further
    // clicks that arrive before the main thread has finished with the first, so a quick double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchTap();
      }
    });
    target.screenTitle = Utils.findRequiredViewAsType(source, R.id.screenTitle, "field 'screenTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backArrow, "field 'backArrow' and method 'goBack'");
    target.backArrow = Utils.castView(view, R.id.backArrow, "field 'backArrow'", ImageView.class);
    viewBackArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'goBackCancel'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBackCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'openUpSettings'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", CircleImageView.class);
    viewAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openUpSettings();
      }
    });
    // The two views below have a click handler but no field.
    view = Utils.findRequiredView(source, R.id.notification_container, "method 'openSettingsFromNotification'");
    viewNotificationContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettingsFromNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_qr, "method 'startScanningQR'");
    viewScanQr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startScanningQR();
      }
    });
  }

  /**
   * Fields are cleared before listeners are detached. The six view fields can be dereferenced
   * without checks, because the constructor either sets all of them or throws.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, any activity code that reads one of these fields gets null.
    target.toolbar = null;
    target.workspacesContainer = null;
    target.notificationValue = null;
    target.notificationBubble = null;
    target.workspacesSpinner = null;
    target.sortSpinner = null;
    target.currentWorkspace = null;
    target.shadow = null;
    target.sortDown = null;
    target.settingsToolbar = null;
    target.search = null;
    target.screenTitle = null;
    target.backArrow = null;
    target.cancel = null;
    target.avatar = null;

    // Removing each listener drops the reference from the view to the anonymous class, which holds
    // the activity.
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewBackArrow.setOnClickListener(null);
    viewBackArrow = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewNotificationContainer.setOnClickListener(null);
    viewNotificationContainer = null;
    viewScanQr.setOnClickListener(null);
    viewScanQr = null;
  }
}
