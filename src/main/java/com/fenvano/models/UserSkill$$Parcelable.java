/*
 * Moves a UserSkill across a Parcel by hand: an identity key, then playlistId, the nested Playlist
 * and Author through their own wrappers, then the nullable progress. The IdentityCollection passed
 * down is shared with the nested wrappers, so an object repeated within one parcel is written once
 * and read back as one instance. writeToParcel and CREATOR each begin with an empty collection.
 */
package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for UserSkill, in the layout of WorkflowVideoAli$$Parcelable: the identity
 * key first, then the fields. write and read must handle the same fields in the same order.
 */
public class UserSkill$$Parcelable
        implements Parcelable, ParcelWrapper<UserSkill>
{

    private UserSkill userSkill;

    public UserSkill$$Parcelable(UserSkill luserSkill)
    {
        userSkill = luserSkill;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(userSkill, parcel, flags, new IdentityCollection());
    }

    public static void write(UserSkill luserSkill, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int hash = identityMap.getKey(luserSkill);
        if (hash != -1)
        {
            parcel.writeInt(hash);
        } else
        {
            parcel.writeInt(identityMap.put(luserSkill));
            parcel.writeString(luserSkill.playlistId);
            // Nested objects share identityMap, like UploadDevice and Author in
            // WorkflowVideoAli$$Parcelable.
            Playlist$$Parcelable.write(luserSkill.playlist, parcel, flags, identityMap);
            // Author follows Playlist here and in read; swapping either side would shift every
            // later value in the parcel.
            Author$$Parcelable.write(luserSkill.enrolledBy, parcel, flags, identityMap);
            // progress is an Integer, so a flag int goes first: -1 for null, otherwise 1 followed
            // by the value; e.g. 40 is written as 1 then 40.
            if (luserSkill.progress == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(luserSkill.progress);
            }
        }
    }

    @Override
    public UserSkill getParcel()
    {
        return userSkill;
    }

    public static final Creator<UserSkill$$Parcelable> CREATOR = new Creator<UserSkill$$Parcelable>()
    {
        @Override
        public UserSkill$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserSkill$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public UserSkill$$Parcelable[] newArray(int size)
        {
            return new UserSkill$$Parcelable[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static UserSkill read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (UserSkill)identityMap.get(identity);
            }
        }
        // The new object is reserved and stored before its nested fields are read, so a key met
        // again while still reserved raises the instance-loop exception above rather than
        // recursing forever.
        int reservation = identityMap.reserve();
        UserSkill luserSkill = new UserSkill();
        identityMap.put(reservation, luserSkill);
        luserSkill.playlistId = parcel.readString();
        luserSkill.playlist = Playlist$$Parcelable.read(parcel, identityMap);
        luserSkill.enrolledBy = Author$$Parcelable.read(parcel, identityMap);
        // Only the sign of the flag is tested: any negative value means null, anything else means
        // another int follows.
        if (parcel.readInt() < 0)
        {
            luserSkill.progress = null;
        } else
        {
            luserSkill.progress = Integer.valueOf(parcel.readInt());
        }
        // Registering the finished object under the written identity lets later copies of that key
        // resolve to it.
        identityMap.put(identity, luserSkill);
        return luserSkill;
    }
}
