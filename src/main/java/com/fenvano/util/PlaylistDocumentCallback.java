/*
 * Parses the playlist document fetched by PlaylistTokenCallback into a Playlist, using the
 * manager's Gson reached through the parent. It reports the playlist, a parse error, or a null
 * body with its HTTP code to the parent's listener, always posted to the main thread.
 */
package com.fenvano.util;

import android.os.Handler;
import android.os.Looper;

import com.fenvano.models.Playlist;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PlaylistDocumentCallback implements Callback<JsonObject> {
    final PlaylistTokenCallback parent;

    PlaylistDocumentCallback(PlaylistTokenCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response.body() != null) {
            try {
                Playlist playlist = parent.manager.gson.fromJson(response.body(), Playlist.class);

                new Handler(Looper.getMainLooper()).post(() -> parent.callback.onSuccess(playlist));
            }
            catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> parent.callback.onFailed(e.getMessage()));
            }
        }
        else
            new Handler(Looper.getMainLooper()).post(() -> parent.callback.onFailed("Error: response body is null: " + response.code()));
    }

    /**
     * Network failures report the throwable's message.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        new Handler(Looper.getMainLooper()).post(() -> parent.callback.onFailed(t.getMessage()));
    }
}
