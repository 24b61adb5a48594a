/*
 * Connects an AssignedSkillsViewHolder's fields to the views inside its row, and later disconnects
 * them. The constructor looks up ten views under source by resource id, checks each one's type,
 * and stores it on the holder. unbind clears those same fields and then the stored target. unbind
 * may run once per binding, since a second call finds target null and throws.
 */
package com.fenvano.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class AssignedSkillsAdapter$AssignedSkillsViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It is set in the constructor and nulled by unbind, which uses that
   * null to tell that it has already run.
   */
  private AssignedSkillsAdapter.AssignedSkillsViewHolder target;

  public AssignedSkillsAdapter$AssignedSkillsViewHolder_ViewBinding(AssignedSkillsAdapter.AssignedSkillsViewHolder target,
      View source) {
    this.target = target;

    // Every lookup is required. findRequiredViewAsType fails when source lacks the id or the view
    // has another type, and the quoted field name goes into the error. Ids and fields pair exactly
    // as written here, so R.id.version fills title and R.id.search_go_btn fills root.
    target.title = Utils.findRequiredViewAsType(source, R.id.version, "field 'title'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.search_go_btn, "field 'root'", ConstraintLayout.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.user_checked_state, "field 'thumbnail'", ImageView.class);
    target.assigner = Utils.findRequiredViewAsType(source, R.id.authContainer, "field 'assigner'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.rounded, "field 'progress'", ProgressBar.class);
    target.parts = Utils.findRequiredViewAsType(source, R.id.quality_rv, "field 'parts'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'time'", TextView.class);
    target.timeImage = Utils.findRequiredViewAsType(source, R.id.username, "field 'timeImage'", ImageView.class);
    target.partsImage = Utils.findRequiredViewAsType(source, R.id.radio, "field 'partsImage'", ImageView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.center_horizontal, "field 'category'", TextView.class);
  }

  @Override
  public void unbind() {
    AssignedSkillsAdapter.AssignedSkillsViewHolder target = this.target;
    // unbind nulls target before clearing the view fields, so a repeated call stops here instead
    // of clearing an already released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.root = null;
    target.thumbnail = null;
    target.assigner = null;
    target.progress = null;
    target.parts = null;
    target.time = null;
    target.timeImage = null;
    target.partsImage = null;
    target.category = null;
  }
}
