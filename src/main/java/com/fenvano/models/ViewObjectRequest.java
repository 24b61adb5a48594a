/*
 * Holds the three strings of a view report, each set through its setter, and is the body type that
 * uploadNewView takes.
 */
package com.fenvano.models;

/**
 * Body of a view report: {organization, workflowId, token}.
 */
public class ViewObjectRequest {

    private String organization;
    private String workflowId;
    private String token;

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
