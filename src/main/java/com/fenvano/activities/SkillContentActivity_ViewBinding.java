/*
 * Binds SkillContentActivity's view fields through ButterKnife and clears them again. Each id is
 * looked up in the source view, by default the window's decor view, and cast to the field's type.
 * unbind sets every bound field back to null.
 */
package com.fenvano.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;
import com.google.android.material.appbar.AppBarLayout;

public class SkillContentActivity_ViewBinding implements Unbinder {
  private SkillContentActivity target;

  /**
   * Uses the whole window as the search root, so setContentView has to run before binding.
   */
  public SkillContentActivity_ViewBinding(SkillContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SkillContentActivity_ViewBinding(SkillContentActivity target, View source) {
    this.target = target;

    // A missing view, or one of another type, makes the lookup throw. The quoted string names the
    // field in that error.
    target.contentRv = Utils.findRequiredViewAsType(source, R.id.crop_image_menu_rotate_left, "field 'contentRv'", RecyclerView.class);
    target.backIcon = Utils.findRequiredViewAsType(source, R.id.background_content, "field 'backIcon'", ImageView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.center_horizontal, "field 'category'", TextView.class);
    target.parts = Utils.findRequiredViewAsType(source, R.id.quality_rv, "field 'parts'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'time'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.version, "field 'title'", TextView.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.asConfigured, "field 'appbar'", AppBarLayout.class);
    target.collapsingContent = Utils.findRequiredViewAsType(source, R.id.cos, "field 'collapsingContent'", ConstraintLayout.class);
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'titleToolbar'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.rounded, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SkillContentActivity target = this.target;
    // Unbinding twice throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields removes the activity's references to its views while the activity object
    // itself lives on.
    target.contentRv = null;
    target.backIcon = null;
    target.category = null;
    target.parts = null;
    target.time = null;
    target.title = null;
    target.appbar = null;
    target.collapsingContent = null;
    target.titleToolbar = null;
    target.progress = null;
  }
}
