package com.fenvano.listeners.network;

import java.util.List;

/**
 * Network result for a list of strings, or an error string.
 */
public interface ListStringNetworkCallback {
    void onSuccess(List<String> response);
    void onFailed(String error);
}
