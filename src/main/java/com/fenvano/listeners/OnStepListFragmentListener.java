package com.fenvano.listeners;

import com.fenvano.models.VideoStep;

/**
 * Step list events: click by position and back navigation (OnStepListListener), plus poster fetch
 * requests.
 */
public interface OnStepListFragmentListener extends OnStepListListener {
    void onVideoNeedToFetchPoster(VideoStep step, int elementPosition);

}
