/*
 * Posted when a workflow ends with another to follow: it hides the player controls and shows the
 * next-workflow overlay above the video.
 */
package com.fenvano.activities;

import android.view.View;

class ShowNextVideoOverlayRunnable implements Runnable {

    final VideoPlayerActivity activity;

    ShowNextVideoOverlayRunnable(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.playerView.isControllerVisible()) {
            activity.playerView.hideController();
        }
        activity.nextVideoOverlay.setVisibility(View.VISIBLE);
    }
}
