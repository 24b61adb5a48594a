/*
 * Looks up a DiagramViewHolder's image, background and root views inside source by id and assigns
 * them to the holder; unbind nulls them again. background is fetched as a plain View with no type
 * check, while image and root are checked against their types. A second unbind throws, because the
 * first one has already cleared target.
 */
package com.fenvano.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class DiagramsAdapter$DiagramViewHolder_ViewBinding implements Unbinder {
  private DiagramsAdapter.DiagramViewHolder target;

  public DiagramsAdapter$DiagramViewHolder_ViewBinding(DiagramsAdapter.DiagramViewHolder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    DiagramsAdapter.DiagramViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.background = null;
    target.root = null;
  }
}
