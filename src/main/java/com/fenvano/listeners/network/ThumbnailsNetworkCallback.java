package com.fenvano.listeners.network;

import com.fenvano.models.VideoStep;

import java.util.List;

/**
 * A step's thumbnail URLs, or an error string.
 */
public interface ThumbnailsNetworkCallback {
    void onSuccess(VideoStep step, List<String> thumbnails);
    void onFailed(String error);
}
