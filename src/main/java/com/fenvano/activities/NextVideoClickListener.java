/*
 * Click handler that opens the next workflow at once, without waiting for the overlay's countdown
 * to end.
 */
package com.fenvano.activities;

import android.view.View;

class NextVideoClickListener implements View.OnClickListener {

    final VideoPlayerActivity activity;

    NextVideoClickListener(VideoPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        VideoPlayerActivity.playNextVideo(activity);
    }
}
