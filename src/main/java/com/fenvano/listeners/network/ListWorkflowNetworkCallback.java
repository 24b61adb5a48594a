package com.fenvano.listeners.network;

import com.fenvano.models.WorkflowVideo;

import java.util.List;

/**
 * Network result for a list of workflows, or an error string.
 */
public interface ListWorkflowNetworkCallback {
    void onSuccess(List<WorkflowVideo> videos);
    void onFailed(String error);
}
