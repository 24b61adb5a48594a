/*
 * Dismisses the next-workflow overlay: it stops a running countdown so that nothing opens, hides
 * the overlay and brings the player controls back.
 */
package com.fenvano.activities;

import android.view.View;

class OverlayCancelClickListener implements View.OnClickListener {

    final VideoPlayerActivity activity;

    OverlayCancelClickListener(VideoPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // overlayAnimator is set only when playback ends with a next workflow, so it can be null.
        if(VideoPlayerActivity.getOverlayAnimator(activity) != null && VideoPlayerActivity.getOverlayAnimator(activity).isRunning()){
            VideoPlayerActivity.getOverlayAnimator(activity).cancel();
        }

        activity.nextVideoOverlay.setVisibility(View.GONE);
        if(!activity.playerView.isControllerVisible())
            activity.playerView.showController();

    }
}
