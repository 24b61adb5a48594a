package com.fenvano.models;

import org.parceler.Parcel;

/**
 * A playlist assigned to the user ("userSkills" document). Fields are public because
 * UserSkill$$Parcelable reads and writes them directly.
 */
@Parcel
public class UserSkill {

    public String playlistId;
    public Playlist playlist;
    public Author enrolledBy;
    public Integer progress;

    public String getPlaylistId() {
        return playlistId;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public Author getEnrolledBy() {
        return enrolledBy;
    }

    public Integer getProgress() {
        return progress;
    }
}
