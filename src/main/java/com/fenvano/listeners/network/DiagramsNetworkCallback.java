package com.fenvano.listeners.network;

import com.fenvano.models.Diagrams;

/**
 * Network result for a step's diagrams, or an error string.
 */
public interface DiagramsNetworkCallback {
    void onSuccess(Diagrams diagrams);
    void onFailed(String error);
}
