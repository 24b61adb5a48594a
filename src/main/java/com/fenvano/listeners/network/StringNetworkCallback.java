package com.fenvano.listeners.network;

/**
 * Network result carrying a string, or an error string.
 */
public interface StringNetworkCallback {
    void onSuccess(String response);
    void onFailed(String error);
}
