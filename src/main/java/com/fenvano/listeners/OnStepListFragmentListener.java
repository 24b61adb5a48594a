package com.fenvano.listeners;

import com.fenvano.models.VideoStep;

/**
 * Step list events: click by position, back navigation and poster fetch requests.
 */
public interface OnStepListFragmentListener {
    void onStepListClicked(int position);
    void onStepBackPressed();
    void onVideoNeedToFetchPoster(VideoStep step, int elementPosition);

}
