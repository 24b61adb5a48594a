/*
 * Connects WorkflowsFragment's three view fields to views found by id under the given root, and
 * clears them again. Each lookup requires its view to exist with the stated type. unbind nulls the
 * fields and works once per binding.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class WorkflowsFragment_ViewBinding implements Unbinder {
  private WorkflowsFragment target;

  public WorkflowsFragment_ViewBinding(WorkflowsFragment target, View source) {
    this.target = target;

    target.videos = Utils.findRequiredViewAsType(source, R.id.videos, "field 'videos'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.noWorkflows = Utils.findRequiredViewAsType(source, R.id.no_workflows, "field 'noWorkflows'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WorkflowsFragment target = this.target;
    // A second unbind throws, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videos = null;
    target.progress = null;
    target.noWorkflows = null;
  }
}
