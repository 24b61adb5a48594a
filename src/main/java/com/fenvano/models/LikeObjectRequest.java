package com.fenvano.models;

/**
 * Body of a like change: {like, organization, workflowId, token}; like is the new state.
 */
public class LikeObjectRequest {

    private boolean like;
    private String organization;
    private String workflowId;
    private String token;

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
