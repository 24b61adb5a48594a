/*
 * Finds each of the search fragment's seven view fields by id in the given root view and assigns
 * it. unbind sets all seven back to null, and this only works once.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class VideoStepsSearchFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private VideoStepsSearchFragment target;

  public VideoStepsSearchFragment_ViewBinding(VideoStepsSearchFragment target, View source) {
    this.target = target;

    // Each lookup is required: a view that is missing or of the wrong type raises an error whose
    // text names the field.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_icon, "field 'backButton'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.clearIcon = Utils.findRequiredViewAsType(source, R.id.clear_icon, "field 'clearIcon'", ImageView.class);
    target.searchEditext = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'searchEditext'", EditText.class);
    target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.empty_screen_layout, "field 'emptyScreenLayout'", LinearLayout.class);
    target.noResultsLayout = Utils.findRequiredViewAsType(source, R.id.no_results_layout, "field 'noResultsLayout'", LinearLayout.class);
    target.results = Utils.findRequiredViewAsType(source, R.id.results_rv, "field 'results'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoStepsSearchFragment target = this.target;
    // A second call to unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.title = null;
    target.clearIcon = null;
    target.searchEditext = null;
    target.emptyScreenLayout = null;
    target.noResultsLayout = null;
    target.results = null;
  }
}
