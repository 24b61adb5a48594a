/*
 * Connects a StepListAdapter.DiagramViewHolder to the views of one step row and releases them
 * again. The constructor finds the root layout, the duration and title texts, the thumbnail, the
 * diagram icon and the step marker by id, and stores them in the holder. The marker is looked up
 * as a plain View with no type check, unlike the other five. unbind nulls all six fields and may
 * run only once per binding.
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

public class StepListAdapter$DiagramViewHolder_ViewBinding implements Unbinder {
  private StepListAdapter.DiagramViewHolder target;

  @UiThread
  public StepListAdapter$DiagramViewHolder_ViewBinding(StepListAdapter.DiagramViewHolder target,
      View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.diagramExisting = Utils.findRequiredViewAsType(source, R.id.diagram_existing, "field 'diagramExisting'", ImageView.class);
    target.stepRectangle = Utils.findRequiredView(source, R.id.step_rectangle, "field 'stepRectangle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StepListAdapter.DiagramViewHolder target = this.target;
    // A binding that was already cleared throws on a repeated unbind instead of ignoring it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.duration = null;
    target.title = null;
    target.thumbnail = null;
    target.diagramExisting = null;
    target.stepRectangle = null;
  }
}
