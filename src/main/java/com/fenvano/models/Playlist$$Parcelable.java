/*
 * Turns a Playlist into a Parcel and back: first the title, then each PlaylistVideo entry through
 * PlaylistVideo$$Parcelable with the same IdentityCollection, then the workflow ids as strings.
 * Because one identity map is shared across the nested writes, an entry object met twice is
 * written in full once and then as its key alone, and read returns the same instance for both.
 * writeToParcel and CREATOR each start a fresh map, so keys are never carried from one parcel to
 * another.
 */
package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Playlist, in the layout of WorkflowVideoAli$$Parcelable.
 * UserSkill$$Parcelable writes the skill's playlist through it.
 */
public class Playlist$$Parcelable
        implements Parcelable, ParcelWrapper<Playlist>
{

    private Playlist playlist;

    public Playlist$$Parcelable(Playlist lplaylist)
    {
        playlist = lplaylist;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(playlist, parcel, flags, new IdentityCollection());
    }

    public static void write(Playlist lplaylist, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey returns -1 for an object not yet written. Otherwise only its key is sent, and
        // read returns the instance it has already rebuilt.
        int hash = identityMap.getKey(lplaylist);
        if (hash != -1)
        {
            parcel.writeInt(hash);
        } else
        {
            // put assigns the next key and records the object before its fields are written, so
            // any nested write that meets this object again sends only that key.
            parcel.writeInt(identityMap.put(lplaylist));
            parcel.writeString(lplaylist.playlistTitle);
            // List layout is -1 for null, otherwise the size followed by each element.
            if (lplaylist.list == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(lplaylist.list.size());
                Iterator<PlaylistVideo> iterator = lplaylist.list.iterator();
                while (iterator.hasNext())
                {
                    // Passing identityMap on keeps the entry keys in the same numbering as the
                    // playlist's, which read needs to resolve repeated entries.
                    PlaylistVideo$$Parcelable.write(iterator.next(), parcel, flags, identityMap);
                }
            }
            if (lplaylist.workflows == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(lplaylist.workflows.size());
                Iterator<String> iterator = lplaylist.workflows.iterator();
                while (iterator.hasNext())
                {
                    parcel.writeString(iterator.next());
                }
            }
        }
    }

    @Override
    public Playlist getParcel()
    {
        return playlist;
    }

    public static final Creator<Playlist$$Parcelable> CREATOR = new Creator<Playlist$$Parcelable>()
    {
        @Override
        public Playlist$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Playlist$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Playlist$$Parcelable[] newArray(int size)
        {
            return new Playlist$$Parcelable[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static Playlist read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Playlist)identityMap.get(identity);
            }
        }
        // The new instance is registered in the map before its fields are read. Once it is
        // complete, it is stored again under the written identity.
        int reservation = identityMap.reserve();
        Playlist lplaylist = new Playlist();
        identityMap.put(reservation, lplaylist);
        lplaylist.playlistTitle = parcel.readString();
        int size = parcel.readInt();
        ArrayList<PlaylistVideo> list;
        // A negative size is the null marker, so a list that was null when written comes back
        // null. An empty list comes back empty, not null.
        if (size < 0)
        {
            list = null;
        } else
        {
            // Sized to the count; for example, 3 written entries give a list with 3 slots, filled
            // by three PlaylistVideo reads.
            list = new ArrayList<>(size);
            for (int index = 0; index < size; index++)
            {
                list.add(PlaylistVideo$$Parcelable.read(parcel, identityMap));
            }
        }
        lplaylist.list = list;
        size = parcel.readInt();
        ArrayList<String> workflows;
        if (size < 0)
        {
            workflows = null;
        } else
        {
            workflows = new ArrayList<>(size);
            for (int index = 0; index < size; index++)
            {
                workflows.add(parcel.readString());
            }
        }
        lplaylist.workflows = workflows;
        // Stores the finished playlist under its written key, so a later reference to that key in
        // the same parcel returns this instance.
        identityMap.put(identity, lplaylist);
        return lplaylist;
    }
}
