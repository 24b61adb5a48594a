package com.fenvano.listeners.network;

import com.fenvano.models.WorkflowVideo;

/**
 * Network result for one workflow, or an error string.
 */
public interface WorkflowNetworkCallback {
    void onSuccess(WorkflowVideo video);
    void onFailed(String error);
}
