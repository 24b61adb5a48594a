package com.fenvano.models;

/**
 * The workflow a skill part refers to; only its id is read.
 */
public class WorkflowSkillsResponse {

    private String id;

    public String getId() {
        return id;
    }
}
