package com.fenvano.listeners.network;

/**
 * Network result carrying a string and the list position it was asked for, or an error
 * string.
 */
public interface StringPositionNetworkCallback {
    void onSuccess(String response, int position);
    void onFailed(String error);
}
