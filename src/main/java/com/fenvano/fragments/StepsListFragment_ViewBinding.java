/*
 * Connects StepsListFragment to its back icon, title, step-count label and steps list, and
 * releases them at teardown. Each view is found by resource id and cast to its field type, and
 * binding fails if a view is absent or of another class. Unbind clears the target before nulling
 * the fields, so a second call throws IllegalStateException.
 */
package com.fenvano.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class StepsListFragment_ViewBinding implements Unbinder {
  private StepsListFragment target;

  @UiThread
  public StepsListFragment_ViewBinding(StepsListFragment target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_icon, "field 'backButton'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.stepsNumber = Utils.findRequiredViewAsType(source, R.id.steps_number, "field 'stepsNumber'", TextView.class);
    target.steps = Utils.findRequiredViewAsType(source, R.id.steps, "field 'steps'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.title = null;
    target.stepsNumber = null;
    target.steps = null;
  }
}
