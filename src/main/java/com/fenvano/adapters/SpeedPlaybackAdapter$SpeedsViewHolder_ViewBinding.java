/*
 * Connects a SpeedsViewHolder to the views of one inflated speed row and later releases them. The
 * constructor looks up the speed text, the check icon and the root layout by id and stores them in
 * the holder's fields. unbind clears those same three fields and works only once per binding.
 */
package com.fenvano.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class SpeedPlaybackAdapter$SpeedsViewHolder_ViewBinding implements Unbinder {
  private SpeedPlaybackAdapter.SpeedsViewHolder target;

  @UiThread
  public SpeedPlaybackAdapter$SpeedsViewHolder_ViewBinding(SpeedPlaybackAdapter.SpeedsViewHolder target,
      View source) {
    this.target = target;

    target.speed = Utils.findRequiredViewAsType(source, R.id.speed, "field 'speed'", TextView.class);
    target.speedCheck = Utils.findRequiredViewAsType(source, R.id.speed_check, "field 'speedCheck'", ImageView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeedPlaybackAdapter.SpeedsViewHolder target = this.target;
    // A second unbind finds target already null and throws rather than doing nothing, so each
    // binding is single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.speed = null;
    target.speedCheck = null;
    target.root = null;
  }
}
