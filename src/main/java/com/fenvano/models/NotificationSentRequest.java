/*
 * Notification body that is only written: callers fill it through setters and the serializer reads
 * the private fields, so there are no getters. NotificationSentRequestAli adds the server-side
 * createdAt and the embedded workflow.
 */
package com.fenvano.models;

/**
 * Body of a new notification document. It is written under the same names Notification reads.
 * createdAt and workflow are declared by the subclass.
 */
public class NotificationSentRequest {

    private String id;
    /**
     * The sender and the receiver are each given by id and by email. Notification reads back only
     * senderName of these fields.
     */
    private String senderId;
    private String senderEmail;
    private String senderName;
    private String receiverId;
    private String receiverEmail;
    private String message;
    private String workflowId;
    /**
     * read and counter are primitive booleans, so they default to false and are always sent.
     * Notification's Boolean copies can be null when absent.
     */
    private boolean read;
    private String organization;
    private boolean counter;

    public void setId(String id) {
        this.id = id;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setCounter(boolean counter) {
        this.counter = counter;
    }
}
