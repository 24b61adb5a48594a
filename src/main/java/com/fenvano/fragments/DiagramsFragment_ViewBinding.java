/*
 * Writes DiagramsFragment's six views from the view passed in, which is the fragment's inflated
 * root. unbind sets all six back to null.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

/**
 * ButterKnife binding for DiagramsFragment. Each id must be present in the inflated layout with
 * the stated type, or the lookup throws.
 */
public class DiagramsFragment_ViewBinding implements Unbinder {
  private DiagramsFragment target;

  /**
   * Lookups search only under source, so views outside the fragment's layout are never found.
   */
  @UiThread
  public DiagramsFragment_ViewBinding(DiagramsFragment target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_icon, "field 'backButton'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.diagramsNumber = Utils.findRequiredViewAsType(source, R.id.diagrams_number, "field 'diagramsNumber'", TextView.class);
    target.diagrams = Utils.findRequiredViewAsType(source, R.id.diagrams, "field 'diagrams'", RecyclerView.class);
    target.selectedDiagram = Utils.findRequiredViewAsType(source, R.id.selected_diagram, "field 'selectedDiagram'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  /**
   * CallSuper requires any override of unbind to call this one.
   */
  @Override
  @CallSuper
  public void unbind() {
    DiagramsFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.title = null;
    target.diagramsNumber = null;
    target.diagrams = null;
    target.selectedDiagram = null;
    target.progress = null;
  }
}
