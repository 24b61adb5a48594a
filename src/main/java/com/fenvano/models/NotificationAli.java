/*
 * Notification subtype adding a creation Timestamp and a WorkflowVideoAli workflow; both fields
 * are public and also have getters and setters, so either path reads the same value.
 */
package com.fenvano.models;

public class NotificationAli extends Notification{

    public Timestamp createdAt;
    public WorkflowVideoAli workflow;

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public WorkflowVideoAli getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkflowVideoAli workflow) {
        this.workflow = workflow;
    }


}
