package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Author, in the layout of WorkflowVideoAli$$Parcelable: the identity key
 * first, then the fields. write and read must handle the same fields in the same order.
 */
public class Author$$Parcelable
        implements Parcelable, ParcelWrapper<Author>
{

    private Author author;

    public Author$$Parcelable(Author lauthor)
    {
        author = lauthor;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(author, parcel, flags, new IdentityCollection());
    }

    /**
     * A null Author needs no marker: a new IdentityCollection holds null under key 0, so it is
     * written as that key alone and read back as null.
     */
    public static void write(Author lauthor, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int hash = identityMap.getKey(lauthor);
        if (hash != -1)
        {
            parcel.writeInt(hash);
        } else
        {
            parcel.writeInt(identityMap.put(lauthor));
            parcel.writeString(lauthor.displayName);
        }
    }

    @Override
    public Author getParcel()
    {
        return author;
    }

    public static final Creator<Author$$Parcelable> CREATOR = new Creator<Author$$Parcelable>()
    {
        @Override
        public Author$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Author$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Author$$Parcelable[] newArray(int size)
        {
            return new Author$$Parcelable[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static Author read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Author)identityMap.get(identity);
            }
        }
        int reservation = identityMap.reserve();
        Author lauthor = new Author();
        identityMap.put(reservation, lauthor);
        lauthor.displayName = parcel.readString();
        identityMap.put(identity, lauthor);
        return lauthor;
    }
}
