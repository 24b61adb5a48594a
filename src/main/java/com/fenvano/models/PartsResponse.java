/*
 * Pairs a WorkflowSkillsResponse with an Integer progress; the boxed Integer can be null when
 * unset, so unboxing it without a check can throw.
 */
package com.fenvano.models;

public class PartsResponse {

    public WorkflowSkillsResponse workflow;

    public Integer progress;

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public WorkflowSkillsResponse getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkflowSkillsResponse workflow) {
        this.workflow = workflow;
    }
}
