package com.fenvano.listeners.network;

/**
 * Network result carrying a string for the id it was asked for, or an error string.
 */
public interface StringStringNetworkCallback {
    void onSuccess(String id, String response);
    void onFailed(String error);
}
