/*
 * Connects a StepsSearchResultGroupedAdapter.SearchResultViewHolder to the views of its row. The
 * constructor looks up four views in the source view by id and stores them in the holder's fields,
 * and unbind later clears those same fields.
 */
package com.fenvano.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class StepsSearchResultGroupedAdapter$SearchResultViewHolder_ViewBinding implements Unbinder {
  private StepsSearchResultGroupedAdapter.SearchResultViewHolder target;

  @UiThread
  public StepsSearchResultGroupedAdapter$SearchResultViewHolder_ViewBinding(StepsSearchResultGroupedAdapter.SearchResultViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is absent or has another view type, so the row layout must
    // contain all four ids.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    target.stepNumber = Utils.findRequiredViewAsType(source, R.id.step_number, "field 'stepNumber'", TextView.class);
    target.stepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'stepTitle'", TextView.class);
    target.transcriptionList = Utils.findRequiredViewAsType(source, R.id.transcriptions_list, "field 'transcriptionList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepsSearchResultGroupedAdapter.SearchResultViewHolder target = this.target;
    // Clearing the stored target makes unbind one-shot: a second call finds null and throws
    // instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.stepNumber = null;
    target.stepTitle = null;
    target.transcriptionList = null;
  }
}
