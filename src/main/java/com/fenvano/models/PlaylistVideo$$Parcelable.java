/*
 * Turns a PlaylistVideo into its identity key, id, duration and poster, and reads them back in
 * that order. The Integer duration carries a presence flag: -1 for null, otherwise 1 followed by
 * the value. So a duration of 125 is written as 1 then 125, and a null duration as -1 alone. write
 * and read must stay in step field by field, because the parcel carries no field names.
 */
package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PlaylistVideo, in the layout of WorkflowVideoAli$$Parcelable.
 * Playlist$$Parcelable writes each list entry through it.
 */
public class PlaylistVideo$$Parcelable
        implements Parcelable, ParcelWrapper<PlaylistVideo>
{

    private PlaylistVideo playlistVideo;

    public PlaylistVideo$$Parcelable(PlaylistVideo lplaylistVideo)
    {
        playlistVideo = lplaylistVideo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(playlistVideo, parcel, flags, new IdentityCollection());
    }

    public static void write(PlaylistVideo lplaylistVideo, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A key other than -1 means this entry was already written into this parcel, for example
        // at an earlier playlist position, so only the key is repeated.
        int hash = identityMap.getKey(lplaylistVideo);
        if (hash != -1)
        {
            parcel.writeInt(hash);
        } else
        {
            parcel.writeInt(identityMap.put(lplaylistVideo));
            parcel.writeString(lplaylistVideo.id);
            if (lplaylistVideo.videoDuration == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(lplaylistVideo.videoDuration);
            }
            parcel.writeString(lplaylistVideo.poster);
        }
    }

    @Override
    public PlaylistVideo getParcel()
    {
        return playlistVideo;
    }

    public static final Creator<PlaylistVideo$$Parcelable> CREATOR = new Creator<PlaylistVideo$$Parcelable>()
    {
        @Override
        public PlaylistVideo$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PlaylistVideo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PlaylistVideo$$Parcelable[] newArray(int size)
        {
            return new PlaylistVideo$$Parcelable[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static PlaylistVideo read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (PlaylistVideo)identityMap.get(identity);
            }
        }
        int reservation = identityMap.reserve();
        PlaylistVideo lplaylistVideo = new PlaylistVideo();
        identityMap.put(reservation, lplaylistVideo);
        lplaylistVideo.id = parcel.readString();
        // Any negative flag means null. Otherwise the flag has been consumed and the next int is
        // the duration. If the flag were not consumed, poster would be read from the wrong
        // position.
        if (parcel.readInt() < 0)
        {
            lplaylistVideo.videoDuration = null;
        } else
        {
            lplaylistVideo.videoDuration = Integer.valueOf(parcel.readInt());
        }
        lplaylistVideo.poster = parcel.readString();
        // Stored under the written key, so repeated keys later in the same parcel return this
        // instance.
        identityMap.put(identity, lplaylistVideo);
        return lplaylistVideo;
    }
}
