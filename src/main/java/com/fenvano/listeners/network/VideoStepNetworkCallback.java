package com.fenvano.listeners.network;

import com.fenvano.models.VideoStep;

/**
 * A step, with the index it was asked for, or an error string.
 */
public interface VideoStepNetworkCallback {
    void onSuccess(VideoStep step, int iteration);
    void onFailed(String error);
}
