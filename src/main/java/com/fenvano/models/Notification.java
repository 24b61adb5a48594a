package com.fenvano.models;

/**
 * Fields shared by the notification variants. createdAt and workflow are declared by each
 * subclass with its own types, so they must not appear here. counter true means the notification
 * still counts in the unread badge.
 */
public class Notification {

    private String id;
    private String senderName;
    private Boolean read;
    private String message;
    private Boolean counter;

    public String getId() {
        return id;
    }

    public String getSenderName() {
        return senderName;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getCounter() {
        return counter;
    }

    public void setCounter(Boolean counter) {
        this.counter = counter;
    }
}
