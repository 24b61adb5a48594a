/*
 * Moves an UploadDevice across a Parcel by hand, using an IdentityCollection that maps objects to
 * integer keys for one write or one read. write emits the key and, the first time an object
 * appears, its four strings; read consumes the key and either returns the object already stored
 * under it or builds a new one. writeToParcel and CREATOR each start with a fresh collection,
 * while the static methods accept one so an enclosing wrapper can nest this object in its own
 * stream.
 */
package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for UploadDevice, in the layout of WorkflowVideoAli$$Parcelable: the
 * identity key first, then the fields. write and read must handle the same fields in the same
 * order.
 */
public class UploadDevice$$Parcelable
        implements Parcelable, ParcelWrapper<UploadDevice>
{

    private UploadDevice uploadDevice;

    public UploadDevice$$Parcelable(UploadDevice luploadDevice)
    {
        uploadDevice = luploadDevice;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(uploadDevice, parcel, flags, new IdentityCollection());
    }

    /**
     * A null UploadDevice needs no marker: a new IdentityCollection holds null under key 0, so it
     * is written as that key alone and read back as null.
     */
    public static void write(UploadDevice luploadDevice, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 means the object has not been put yet in this write; any other key means it was
        // written earlier, so only the key goes out and read resolves it to that same instance.
        int hash = identityMap.getKey(luploadDevice);
        if (hash != -1)
        {
            parcel.writeInt(hash);
        } else
        {
            // put returns the key that read will see first; the strings follow in the exact order
            // read assigns them.
            parcel.writeInt(identityMap.put(luploadDevice));
            parcel.writeString(luploadDevice.os);
            parcel.writeString(luploadDevice.hardware);
            parcel.writeString(luploadDevice.build);
            parcel.writeString(luploadDevice.version);
        }
    }

    @Override
    public UploadDevice getParcel()
    {
        return uploadDevice;
    }

    public static final Creator<UploadDevice$$Parcelable> CREATOR = new Creator<UploadDevice$$Parcelable>()
    {
        @Override
        public UploadDevice$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UploadDevice$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public UploadDevice$$Parcelable[] newArray(int size)
        {
            return new UploadDevice$$Parcelable[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static UploadDevice read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (UploadDevice)identityMap.get(identity);
            }
        }
        // The reservation marks an object under construction, so meeting that key again before it
        // is filled in raises the instance-loop exception above instead of recursing.
        int reservation = identityMap.reserve();
        UploadDevice luploadDevice = new UploadDevice();
        identityMap.put(reservation, luploadDevice);
        luploadDevice.os = parcel.readString();
        luploadDevice.hardware = parcel.readString();
        luploadDevice.build = parcel.readString();
        luploadDevice.version = parcel.readString();
        // Storing the object under the written identity lets later occurrences of that key return
        // this same instance.
        identityMap.put(identity, luploadDevice);
        return luploadDevice;
    }
}
