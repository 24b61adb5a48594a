/*
 * Moves a Workspace across a Parcel by hand: an identity key from the shared IdentityCollection,
 * then id, name and the privateGroup flag. read mirrors write field by field, and a key already
 * seen in the same parcel returns the earlier instance instead of reading fields again.
 */
package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Workspace, in the layout of WorkflowVideoAli$$Parcelable. Parcels.wrap
 * finds it by name, also for each element of a wrapped List<Workspace>.
 */
public class Workspace$$Parcelable
        implements Parcelable, ParcelWrapper<Workspace>
{

    private Workspace workspace;

    public Workspace$$Parcelable(Workspace lworkspace)
    {
        workspace = lworkspace;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(workspace, parcel, flags, new IdentityCollection());
    }

    public static void write(Workspace lworkspace, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A key other than -1 means this workspace was already written in this parcel, so only the
        // key is emitted.
        int hash = identityMap.getKey(lworkspace);
        if (hash != -1)
        {
            parcel.writeInt(hash);
        } else
        {
            parcel.writeInt(identityMap.put(lworkspace));
            parcel.writeString(lworkspace.id);
            parcel.writeString(lworkspace.name);
            // The boolean travels as an int, 1 for true and 0 for false; read treats only 1 as
            // true.
            parcel.writeInt(lworkspace.privateGroup ? 1 : 0);
        }
    }

    @Override
    public Workspace getParcel()
    {
        return workspace;
    }

    public static final Creator<Workspace$$Parcelable> CREATOR = new Creator<Workspace$$Parcelable>()
    {
        @Override
        public Workspace$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Workspace$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Workspace$$Parcelable[] newArray(int size)
        {
            return new Workspace$$Parcelable[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static Workspace read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Workspace)identityMap.get(identity);
            }
        }
        // The instance is reserved and stored before its fields are read; a key found while still
        // reserved raises the instance-loop exception above.
        int reservation = identityMap.reserve();
        Workspace lworkspace = new Workspace();
        identityMap.put(reservation, lworkspace);
        lworkspace.id = parcel.readString();
        lworkspace.name = parcel.readString();
        lworkspace.privateGroup = parcel.readInt() == 1;
        // Mapping the written identity to the finished object lets later references in the same
        // parcel reuse it.
        identityMap.put(identity, lworkspace);
        return lworkspace;
    }
}
