package com.fenvano.listeners.network;

import com.fenvano.models.TranscriptionsObject;
import com.fenvano.models.VideoStep;

/**
 * One transcriptions document of a step, or an error string.
 */
public interface TranscriptionsNetworkCallback {
    void onSuccess(VideoStep step, TranscriptionsObject transcriptions);
    void onFailed(String error);
}
