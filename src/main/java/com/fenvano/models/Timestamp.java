/*
 * Holds a point in time as whole seconds plus nanoseconds, filled by Gson from either the
 * underscored or the plain field names, and passed between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor must keep the same order: seconds as a long,
 * then nanoseconds as an int.
 */
package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A point in time as the database service sends it: {"_seconds": N, "_nanoseconds": M}. Ordered
 * by seconds, then nanoseconds.
 */
public class Timestamp implements Parcelable, Comparable<Timestamp> {

    @SerializedName(value = "_seconds", alternate = {"seconds"})
    private long seconds;

    @SerializedName(value = "_nanoseconds", alternate = {"nanoseconds"})
    private int nanoseconds;

    public Timestamp() {
    }

    public long getSeconds() {
        return seconds;
    }

    /**
     * Precision below a millisecond is dropped.
     */
    public Date toDate() {
        // seconds is a long, so the millisecond product cannot overflow int; e.g. 10 s and
        // 1,500,000 ns give 10001 ms, and the leftover 500,000 ns are lost to integer division.
        return new Date(seconds * 1000 + nanoseconds / 1000000);
    }

    @Override
    public int compareTo(Timestamp other) {
        if (seconds != other.seconds)
            return Long.compare(seconds, other.seconds);
        return Integer.compare(nanoseconds, other.nanoseconds);
    }

    /**
     * Parcelable implementation
     */
    protected Timestamp(Parcel in) {
        seconds = in.readLong();
        nanoseconds = in.readInt();
    }

    public static final Creator<Timestamp> CREATOR = new Creator<Timestamp>() {
        @Override
        public Timestamp createFromParcel(Parcel in) {
            return new Timestamp(in);
        }

        @Override
        public Timestamp[] newArray(int size) {
            return new Timestamp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seconds);
        dest.writeInt(nanoseconds);
    }
}
