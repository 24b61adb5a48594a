/*
 * Wires a SubtitlesAdapter.SubtitlesViewHolder to its row views. The constructor finds the
 * language text, the check icon and the root layout by id and assigns them, and unbind nulls them
 * again.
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

public class SubtitlesAdapter$SubtitlesViewHolder_ViewBinding implements Unbinder {
  private SubtitlesAdapter.SubtitlesViewHolder target;

  @UiThread
  public SubtitlesAdapter$SubtitlesViewHolder_ViewBinding(SubtitlesAdapter.SubtitlesViewHolder target,
      View source) {
    this.target = target;

    // Throws if an id is absent or of another type, so item_subtitle must provide all three.
    target.language = Utils.findRequiredViewAsType(source, R.id.language, "field 'language'", TextView.class);
    target.languageCheck = Utils.findRequiredViewAsType(source, R.id.language_check, "field 'languageCheck'", ImageView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubtitlesAdapter.SubtitlesViewHolder target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.language = null;
    target.languageCheck = null;
    target.root = null;
  }
}
