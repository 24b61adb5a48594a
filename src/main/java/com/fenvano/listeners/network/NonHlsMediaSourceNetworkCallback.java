package com.fenvano.listeners.network;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;

import java.util.HashMap;
import java.util.List;

/**
 * Playlists built per quality: the default one, its quality key, all of them by key, and the
 * keys, or an error string.
 */
public interface NonHlsMediaSourceNetworkCallback {
    void onSuccess(ConcatenatingMediaSource mediaSource, String selectedQuality,
                   HashMap<String, ConcatenatingMediaSource> availableVideoResolutions, List<String> videoResolutionKeys);
    void onFailed(String error);
}
