/*
 * Workflow video events: a click, a poster fetch for the item at a position, a share, and a
 * like-state change, each passing the video.
 */
package com.fenvano.listeners;

import com.fenvano.models.WorkflowVideo;

public interface OnVideoInteractionListener {
    void onVideoClick(WorkflowVideo video);
    void onVideoNeedToFetchPoster(WorkflowVideo video, int elementPosition);
    void onWorkflowShare(WorkflowVideo video);
    void onLikeStateChanged(WorkflowVideo video);
}
