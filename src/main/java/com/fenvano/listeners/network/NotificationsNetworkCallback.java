/*
 * Notification fetch results: a full list, a list from polling, or an error string on failure.
 */
package com.fenvano.listeners.network;

import com.fenvano.models.Notification;

import java.util.List;

public interface NotificationsNetworkCallback {
    void onAllNotifications(List<Notification> notifications);
    void onPollNotifications(List<Notification> notifications);
    void onFailed(String error);
}
