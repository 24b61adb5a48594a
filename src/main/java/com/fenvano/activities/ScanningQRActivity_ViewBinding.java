/*
 * Fills ScanningQRActivity's container, close button and progress bar from the layout, and unbind
 * sets those three fields back to null. No click handlers are bound here; the activity sets its
 * own close listener.
 */
package com.fenvano.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

/**
 * Binds ScanningQRActivity's views by id and releases them on unbind.
 */
public class ScanningQRActivity_ViewBinding implements Unbinder {
  private ScanningQRActivity target;

  public ScanningQRActivity_ViewBinding(ScanningQRActivity target) {
    // Looks up views from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A lookup that fails throws before the fields after it are assigned.
   */
  public ScanningQRActivity_ViewBinding(ScanningQRActivity target, View source) {
    this.target = target;

    target.scannerContainer = Utils.findRequiredViewAsType(source, R.id.scanner_container, "field 'scannerContainer'", FrameLayout.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // A null target means unbind has already run, so the second call throws instead of passing
    // silently.
    ScanningQRActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scannerContainer = null;
    target.close = null;
    target.progress = null;
  }
}
