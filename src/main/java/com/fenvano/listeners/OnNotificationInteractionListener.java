/*
 * Notification list events: a click on an item, and a request to fetch the poster for the item at
 * a position.
 */
package com.fenvano.listeners;

import com.fenvano.models.Notification;

public interface OnNotificationInteractionListener {
    void onNotificationClicked(Notification notification);
    void onNeedToFetchPoster(Notification notification, int elementPosition);
}
