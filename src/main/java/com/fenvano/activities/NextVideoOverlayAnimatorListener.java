/*
 * Listens to the next-workflow countdown: when it ends, the next workflow is opened.
 */
package com.fenvano.activities;

import android.animation.Animator;

class NextVideoOverlayAnimatorListener implements Animator.AnimatorListener {

    final VideoPlayerActivity activity;

    NextVideoOverlayAnimatorListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // no action
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        VideoPlayerActivity.playNextVideo(activity);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancelling an Animator also ends it, so dropping the listeners here keeps onAnimationEnd
        // from opening the next workflow.
        VideoPlayerActivity.getOverlayAnimator(activity).removeAllListeners();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // no action
    }
}
