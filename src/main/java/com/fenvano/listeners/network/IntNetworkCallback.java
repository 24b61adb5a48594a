package com.fenvano.listeners.network;

/**
 * Network result carrying an int, or an error string.
 */
public interface IntNetworkCallback {
    void onSuccess(int response);
    void onFailed(String error);
}
