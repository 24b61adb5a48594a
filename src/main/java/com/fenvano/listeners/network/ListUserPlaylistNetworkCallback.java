package com.fenvano.listeners.network;

import com.fenvano.models.Playlist;

/**
 * Network result for a skill playlist, or an error string.
 */
public interface ListUserPlaylistNetworkCallback {
    void onSuccess(Playlist playlist);
    void onFailed(String error);
}
