/*
 * Connects a WorkflowVideosAdapter.WorkflowVideoHolder to the nine views of a video card. The
 * constructor looks each one up by id in the source view and assigns it, and unbind nulls every
 * field again.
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

public class WorkflowVideosAdapter$WorkflowVideoHolder_ViewBinding implements Unbinder {
  private WorkflowVideosAdapter.WorkflowVideoHolder target;

  @UiThread
  public WorkflowVideosAdapter$WorkflowVideoHolder_ViewBinding(WorkflowVideosAdapter.WorkflowVideoHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is of another type. Some fields map to
    // differently named ids: steps reads steps_number and likeState reads like.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.steps = Utils.findRequiredViewAsType(source, R.id.steps_number, "field 'steps'", TextView.class);
    target.uploaderName = Utils.findRequiredViewAsType(source, R.id.uploader_name, "field 'uploaderName'", TextView.class);
    target.period = Utils.findRequiredViewAsType(source, R.id.period, "field 'period'", TextView.class);
    target.likeState = Utils.findRequiredViewAsType(source, R.id.like, "field 'likeState'", ImageView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkflowVideosAdapter.WorkflowVideoHolder target = this.target;
    // A second unbind throws because the stored target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same nine fields the constructor set, so the holder no longer references the
    // card's views.
    target.title = null;
    target.root = null;
    target.thumbnail = null;
    target.duration = null;
    target.steps = null;
    target.uploaderName = null;
    target.period = null;
    target.likeState = null;
    target.share = null;
  }
}
