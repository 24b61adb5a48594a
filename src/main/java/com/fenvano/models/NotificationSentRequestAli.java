package com.fenvano.models;

/**
 * Notification body for the Alibaba Cloud backend. createdAt is the server time in epoch seconds;
 * the database service stores it as a timestamp, which NotificationAli reads back as a Timestamp.
 */
public class NotificationSentRequestAli extends NotificationSentRequest {

    private long createdAt;
    private WorkflowVideo workflow;

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setWorkflow(WorkflowVideo workflow) {
        this.workflow = workflow;
    }
}
