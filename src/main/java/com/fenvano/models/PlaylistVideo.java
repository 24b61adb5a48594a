package com.fenvano.models;

import org.parceler.Parcel;

/**
 * One workflow entry of a playlist; videoDuration is in seconds. Fields are public because
 * PlaylistVideo$$Parcelable reads and writes them directly.
 */
@Parcel
public class PlaylistVideo {

    public String id;
    public Integer videoDuration;
    public String poster;

    public String getId() {
        return id;
    }

    public Integer getVideoDuration() {
        return videoDuration;
    }

    public String getPoster() {
        return poster;
    }
}
