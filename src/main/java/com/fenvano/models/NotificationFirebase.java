package com.fenvano.models;

/**
 * Notification variant whose createdAt is a Firebase Timestamp and whose workflow is a
 * WorkflowVideoFirebase.
 */
public class NotificationFirebase extends Notification {

    public com.google.firebase.Timestamp createdAt;
    public WorkflowVideoFirebase workflow;

    public com.google.firebase.Timestamp getCreatedAt() {
        return createdAt;
    }

    public WorkflowVideoFirebase getWorkflow() {
        return workflow;
    }
}
