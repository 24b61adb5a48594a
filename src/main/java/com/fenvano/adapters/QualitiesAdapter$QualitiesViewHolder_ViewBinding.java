/*
 * Wires a quality row's views into its holder. The constructor looks up each view by id and
 * expected type and stores it in the holder's fields, and unbind later clears those same fields,
 * so construction must come before the single unbind call.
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

public class QualitiesAdapter$QualitiesViewHolder_ViewBinding implements Unbinder {
  private QualitiesAdapter.QualitiesViewHolder target;

  @UiThread
  public QualitiesAdapter$QualitiesViewHolder_ViewBinding(
      QualitiesAdapter.QualitiesViewHolder target, View source) {
    this.target = target;

    // This throws if the id is missing from the row layout or the view has another class, so a
    // layout change fails as soon as the row is bound.
    target.quality = Utils.findRequiredViewAsType(source, R.id.quality, "field 'quality'", TextView.class);
    target.qualityCheck = Utils.findRequiredViewAsType(source, R.id.qiality_check, "field 'qualityCheck'", ImageView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QualitiesAdapter.QualitiesViewHolder target = this.target;
    // Because target is cleared first, a second unbind throws here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quality = null;
    target.qualityCheck = null;
    target.root = null;
  }
}
