/*
 * Connects the nine views of a skill content row to the holder's fields by id and type in the
 * constructor, and releases them in unbind. The ids used here are the same ones declared on the
 * holder's fields, and unbind clears exactly the fields the constructor set.
 */
package com.fenvano.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class SkillContentAdapter$SkillContentViewHolder_ViewBinding implements Unbinder {
  private SkillContentAdapter.SkillContentViewHolder target;

  @UiThread
  public SkillContentAdapter$SkillContentViewHolder_ViewBinding(
      SkillContentAdapter.SkillContentViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the inflated row or the view has a different
    // class, so the row layout must contain all nine ids.
    target.title = Utils.findRequiredViewAsType(source, R.id.version, "field 'title'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.search_go_btn, "field 'root'", ConstraintLayout.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.user_checked_state, "field 'thumbnail'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.rounded, "field 'progress'", ProgressBar.class);
    target.currentStep = Utils.findRequiredViewAsType(source, R.id.date_picker_actions, "field 'currentStep'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.enterAlways, "field 'duration'", TextView.class);
    target.steps = Utils.findRequiredViewAsType(source, R.id.text, "field 'steps'", TextView.class);
    target.checkMark = Utils.findRequiredViewAsType(source, R.id.chip2, "field 'checkMark'", ImageView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.month_navigation_fragment_toggle, "field 'lock'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SkillContentAdapter.SkillContentViewHolder target = this.target;
    // A second call to unbind ends here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.root = null;
    target.thumbnail = null;
    target.progress = null;
    target.currentStep = null;
    target.duration = null;
    target.steps = null;
    target.checkMark = null;
    target.lock = null;
  }
}
