package com.fenvano.listeners.network;

import java.util.Map;

/**
 * Network result for a string map, or an error string.
 */
public interface MapStringNetworkCallback {
    void onSuccess(Map<String, String> response);
    void onFailed(String error);
}
