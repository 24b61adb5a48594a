/*
 * Connects a StepsSearchResultAdapter.SearchResultViewHolder to one search result row. The
 * constructor finds the root layout, the duration and title texts and the thumbnail by id and
 * stores them in the holder; unbind clears those four fields again. A binding is single-use: after
 * unbind its target is null and a second call throws IllegalStateException.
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

public class StepsSearchResultAdapter$SearchResultViewHolder_ViewBinding implements Unbinder {
  private StepsSearchResultAdapter.SearchResultViewHolder target;

  @UiThread
  public StepsSearchResultAdapter$SearchResultViewHolder_ViewBinding(
      StepsSearchResultAdapter.SearchResultViewHolder target, View source) {
    // The holder is kept only so unbind can later reach the same fields.
    this.target = target;

    // Each lookup also checks the view's class, so an id that points to a different kind of view
    // fails at bind time.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepsSearchResultAdapter.SearchResultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.duration = null;
    target.title = null;
    target.thumbnail = null;
  }
}
