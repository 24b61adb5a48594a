/*
 * Connects VideoSettingsFragment to its nine views and releases them at teardown: the back icon,
 * the title, the two autoplay labels with their check marks, and the subtitle, quality and speed
 * lists. The constructor runs on the UI thread against the inflated layout. Each lookup fails at
 * bind time if a view with that id is absent or of another class, so a layout change that drops or
 * retypes one of these views shows up as soon as the fragment binds.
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

public class VideoSettingsFragment_ViewBinding implements Unbinder {
  private VideoSettingsFragment target;

  @UiThread
  public VideoSettingsFragment_ViewBinding(VideoSettingsFragment target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_icon, "field 'backButton'", ImageView.class);
    target.autoPlayOff = Utils.findRequiredViewAsType(source, R.id.auto_play_off, "field 'autoPlayOff'", TextView.class);
    target.autoPlayOffCheck = Utils.findRequiredViewAsType(source, R.id.auto_play_off_check, "field 'autoPlayOffCheck'", ImageView.class);
    target.autoPlayOn = Utils.findRequiredViewAsType(source, R.id.auto_play_on, "field 'autoPlayOn'", TextView.class);
    target.autoPlayOnCheck = Utils.findRequiredViewAsType(source, R.id.auto_play_on_check, "field 'autoPlayOnCheck'", ImageView.class);
    target.subtitlesRv = Utils.findRequiredViewAsType(source, R.id.subtitles_rv, "field 'subtitlesRv'", RecyclerView.class);
    target.qualityRv = Utils.findRequiredViewAsType(source, R.id.quality_rv, "field 'qualityRv'", RecyclerView.class);
    target.speedRv = Utils.findRequiredViewAsType(source, R.id.speed_rv, "field 'speedRv'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and clearing the target first makes unbind single-use, because a second call finds
    // null and throws IllegalStateException.
    VideoSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field leaves the fragment holding no views from the old layout once unbind has
    // run.
    target.backButton = null;
    target.autoPlayOff = null;
    target.autoPlayOffCheck = null;
    target.autoPlayOn = null;
    target.autoPlayOnCheck = null;
    target.subtitlesRv = null;
    target.qualityRv = null;
    target.speedRv = null;
    target.title = null;
  }
}
