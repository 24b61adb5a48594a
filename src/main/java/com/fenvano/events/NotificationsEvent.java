/*
 * Carries a changed notification list to subscribers; the list is stored as given.
 */
package com.fenvano.events;

import com.fenvano.models.Notification;

import java.util.List;

/**
 * The user's notification list changed.
 */
public class NotificationsEvent {

    public final List<Notification> notifications;

    public NotificationsEvent(List<Notification> notifications) {
        this.notifications = notifications;
    }
}
