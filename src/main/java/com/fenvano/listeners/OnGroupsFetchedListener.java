package com.fenvano.listeners;

/**
 * Outcome of loading the workspaces; a failure gives only a description string.
 */
public interface OnGroupsFetchedListener {
    void onGroupsSuccess();
    void onGroupsFailed(String errorDesc);
}
