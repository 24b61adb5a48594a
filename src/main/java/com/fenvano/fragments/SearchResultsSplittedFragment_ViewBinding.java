/*
 * Connects SearchResultsSplittedFragment's three view fields to the inflated layout by id, and
 * clears them on unbind. Each lookup fails at once if the layout lacks that id or the view has
 * another type, naming the field in the error. Unbind nulls its target first, so a second call
 * throws.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class SearchResultsSplittedFragment_ViewBinding implements Unbinder {
  private SearchResultsSplittedFragment target;

  @UiThread
  public SearchResultsSplittedFragment_ViewBinding(SearchResultsSplittedFragment target,
      View source) {
    this.target = target;

    target.videosRv = Utils.findRequiredViewAsType(source, R.id.videos, "field 'videosRv'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.noResults = Utils.findRequiredViewAsType(source, R.id.no_results_layout, "field 'noResults'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultsSplittedFragment target = this.target;
    // Guards against unbinding twice, which would otherwise silently clear nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videosRv = null;
    target.progress = null;
    target.noResults = null;
  }
}
