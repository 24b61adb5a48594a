package com.fenvano.models;

import org.parceler.Parcel;

import java.util.List;

/**
 * A skill playlist: workflows holds the workflow ids, list a short entry per workflow. Fields are
 * public because Playlist$$Parcelable reads and writes them directly.
 */
@Parcel
public class Playlist {

    public String playlistTitle;
    public List<PlaylistVideo> list;
    public List<String> workflows;

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public List<PlaylistVideo> getList() {
        return list;
    }

    public List<String> getWorkflows() {
        return workflows;
    }
}
