package com.fenvano.listeners.network;

import com.fenvano.models.DeepHowUser;

import java.util.List;

/**
 * Network result for a list of users, or an error string.
 */
public interface ListUserNetworkCallback {
    void onSuccess(List<DeepHowUser> users);
    void onFailed(String error);
}
