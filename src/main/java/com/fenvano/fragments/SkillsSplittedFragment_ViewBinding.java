/*
 * Connects the skills fragment to four views of its inflated layout and releases them at teardown.
 * The constructor finds each view by resource id and casts it to the field's type, and it fails at
 * bind time if a view is absent or of another class. Unbind can run only once, because it clears
 * the stored target first and a second call throws.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class SkillsSplittedFragment_ViewBinding implements Unbinder {
  private SkillsSplittedFragment target;

  @UiThread
  public SkillsSplittedFragment_ViewBinding(SkillsSplittedFragment target, View source) {
    this.target = target;

    target.skillsRv = Utils.findRequiredViewAsType(source, R.id.staticLayout, "field 'skillsRv'", RecyclerView.class);
    target.noSkills = Utils.findRequiredViewAsType(source, R.id.parent_matrix, "field 'noSkills'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.version, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.diagrams_number, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SkillsSplittedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields is what makes a repeated unbind throw instead of
    // passing silently.
    this.target = null;

    target.skillsRv = null;
    target.noSkills = null;
    target.title = null;
    target.description = null;
  }
}
