package com.fenvano.events;

/**
 * Show only the workflows of one workspace; a null workspaceId shows all of them.
 */
public class SortByWorkspaceEvent {

    public final String workspaceId;

    public SortByWorkspaceEvent(String workspaceId) {
        this.workspaceId = workspaceId;
    }
}
