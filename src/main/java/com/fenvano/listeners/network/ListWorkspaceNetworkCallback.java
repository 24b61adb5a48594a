package com.fenvano.listeners.network;

import com.fenvano.models.Workspace;

import java.util.List;

/**
 * Network result for a list of workspaces, or an error string.
 */
public interface ListWorkspaceNetworkCallback {
    void onSuccess(List<Workspace> workspaces);
    void onFailed(String error);
}
