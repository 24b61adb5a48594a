/*
 * Result of fetching a user: the user object, or an error description string.
 */
package com.fenvano.listeners;

import com.fenvano.models.DeepHowUser;

public interface OnUserFetchedListener {
    void onUserSuccess(DeepHowUser deepHowUser);
    void onUserFailed(String errorDesc);
}
