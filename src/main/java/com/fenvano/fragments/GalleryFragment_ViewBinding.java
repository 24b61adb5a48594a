/*
 * Looks up GalleryFragment's grid, progress bar and progress container by id in the inflated
 * layout and assigns them to the fragment's fields. Each lookup fails if the view is missing or of
 * another type.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class GalleryFragment_ViewBinding implements Unbinder {
  private GalleryFragment target;

  public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.galleryProgressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarContainer = Utils.findRequiredViewAsType(source, R.id.galleryProgressBarContainer, "field 'progressBarContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GalleryFragment target = this.target;
    // unbind clears target on its first call, so calling it again throws IllegalStateException.
    // After that the fragment's three view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.progressBarContainer = null;
  }
}
