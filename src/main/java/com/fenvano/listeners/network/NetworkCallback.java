package com.fenvano.listeners.network;

/**
 * Network result with no value, or an error string.
 */
public interface NetworkCallback {
    void onSuccess();
    void onFailed(String error);
}
