package com.fenvano.listeners;

import com.fenvano.models.WorkflowVideo;

/**
 * Skill content events: open a workflow by its position, or fetch its poster.
 */
public interface OnSkillContentListener {
    void onRedirectToPlayer(WorkflowVideo video, int index);
    void onVideoNeedToFetchPoster(WorkflowVideo video, int elementPosition);
}
