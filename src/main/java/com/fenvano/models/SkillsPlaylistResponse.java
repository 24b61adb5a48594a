/*
 * Pairs a PlaylistResponse with an Integer progress, exposed as public fields and as accessors;
 * progress stays null unless set, so unboxing it needs a check.
 */
package com.fenvano.models;

public class SkillsPlaylistResponse {

    public PlaylistResponse playlist;
    public Integer progress;

    public PlaylistResponse getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlaylistResponse playlist) {
        this.playlist = playlist;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }
}
