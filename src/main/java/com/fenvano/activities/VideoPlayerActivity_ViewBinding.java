/*
 * Binds VideoPlayerActivity's player view, playback buttons and step and workflow widgets through
 * ButterKnife, and nulls them again on unbind. This class writes each field directly, so the
 * activity's fields must be reachable from this package.
 */
package com.fenvano.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;
import com.google.android.exoplayer2.ui.PlayerView;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  /**
   * Defaults the search root to the window's decor view, so binding has to follow setContentView.
   */
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target, View source) {
    this.target = target;

    // Lookups are scoped to the source view. Here R.id.video_view binds a PlayerView, while the
    // skill content binding casts the same id to a TextView; each cast is checked when binding.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'playerView'", PlayerView.class);
    // Previous and next buttons, followed by play, pause, rewind and fast-forward buttons. Each
    // lookup throws if its view is missing.
    target.exoPrevNew = Utils.findRequiredViewAsType(source, R.id.exo_prev_new, "field 'exoPrevNew'", ImageButton.class);
    target.exoNextNew = Utils.findRequiredViewAsType(source, R.id.exo_next_new, "field 'exoNextNew'", ImageButton.class);
    target.exoPlay = Utils.findRequiredViewAsType(source, R.id.exo_play, "field 'exoPlay'", ImageButton.class);
    target.exoPause = Utils.findRequiredViewAsType(source, R.id.exo_pause, "field 'exoPause'", ImageButton.class);
    target.exoBackwards = Utils.findRequiredViewAsType(source, R.id.exo_rew, "field 'exoBackwards'", ImageButton.class);
    target.exoForward = Utils.findRequiredViewAsType(source, R.id.exo_ffwd, "field 'exoForward'", ImageButton.class);
    // Step menu, settings and search icons, then the step title and the current step's layout,
    // number and title.
    target.stepsMenu = Utils.findRequiredViewAsType(source, R.id.steps_menu, "field 'stepsMenu'", ImageView.class);
    target.stepsSettings = Utils.findRequiredViewAsType(source, R.id.steps_settings, "field 'stepsSettings'", ImageView.class);
    target.stepsSearch = Utils.findRequiredViewAsType(source, R.id.steps_search, "field 'stepsSearch'", ImageView.class);
    target.stepNumberTitle = Utils.findRequiredViewAsType(source, R.id.step_number_title, "field 'stepNumberTitle'", TextView.class);
    target.currentStepLayout = Utils.findRequiredViewAsType(source, R.id.current_step_layout, "field 'currentStepLayout'", ConstraintLayout.class);
    target.currentStepNumber = Utils.findRequiredViewAsType(source, R.id.current_step_number, "field 'currentStepNumber'", TextView.class);
    target.currentStepTitle = Utils.findRequiredViewAsType(source, R.id.current_step_title, "field 'currentStepTitle'", TextView.class);
    // The remaining views: diagram layout, close button, progress bar, white background image and
    // workflow name.
    target.diagramLayout = Utils.findRequiredViewAsType(source, R.id.diagram_layout, "field 'diagramLayout'", ConstraintLayout.class);
    target.closeVideo = Utils.findRequiredViewAsType(source, R.id.close_video, "field 'closeVideo'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.video_player_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.backgroundWhite = Utils.findRequiredViewAsType(source, R.id.background_white, "field 'backgroundWhite'", ImageView.class);
    target.workflowName = Utils.findRequiredViewAsType(source, R.id.workflow_name, "field 'workflowName'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // A second unbind throws, because the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field removes the activity's references to its views, the player view
    // included.
    target.playerView = null;
    target.exoPrevNew = null;
    target.exoNextNew = null;
    target.exoPlay = null;
    target.exoPause = null;
    target.exoBackwards = null;
    target.exoForward = null;
    target.stepsMenu = null;
    target.stepsSettings = null;
    target.stepsSearch = null;
    target.stepNumberTitle = null;
    target.currentStepLayout = null;
    target.currentStepNumber = null;
    target.currentStepTitle = null;
    target.diagramLayout = null;
    target.closeVideo = null;
    target.progressBar = null;
    target.backgroundWhite = null;
    target.workflowName = null;
  }
}
