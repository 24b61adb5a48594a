/*
 * Once a Firebase token is available, fetches the playlists document named by playlistId and lets
 * PlaylistDocumentCallback parse it. A token failure goes to the listener on the main thread with
 * its error code. The manager reference is kept for that callback's Gson.
 */
package com.fenvano.util;

import android.os.Handler;
import android.os.Looper;

import com.fenvano.listeners.OnFirebaseTokenValidated;
import com.fenvano.listeners.network.ListUserPlaylistNetworkCallback;
import com.fenvano.models.FirebaseRestApiToken;
import com.fenvano.services.ProxyRedirectApiService;

class PlaylistTokenCallback implements OnFirebaseTokenValidated {
    final CommunicationsManagerAlicloud manager;
    final String playlistId;
    final ListUserPlaylistNetworkCallback callback;

    PlaylistTokenCallback(CommunicationsManagerAlicloud manager, String playlistId, ListUserPlaylistNetworkCallback callback) {
        this.manager = manager;
        this.playlistId = playlistId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
        ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "playlists", playlistId).enqueue(new PlaylistDocumentCallback(this));
    }

    @Override
    public void onFailed(int errorCode) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
    }
}
