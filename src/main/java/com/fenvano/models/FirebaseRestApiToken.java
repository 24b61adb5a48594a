/*
 * Holds a Firebase REST session: a user id, an ID token, a refresh token and an expiry in epoch
 * seconds. It is a Realm object keyed by realmId for local storage and a Parcelable for passing
 * between Android components. tokenIsExpired compares the stored expiry with the current time.
 */
package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FirebaseRestApiToken extends RealmObject implements Parcelable {

    /**
     * Realm primary key; no constructor sets it, so it stays 0 until setRealmId is called.
     */
    @PrimaryKey
    private long realmId;
    public long getRealmId() {
        return realmId;
    }
    public void setRealmId(long realmId) {
        this.realmId = realmId;
    }

    private String userId;
    private String idToken;
    private String refreshToken;
    private long expirationDateSeconds;

    public String getIdToken() {
        return idToken;
    }
    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpirationDateSeconds(long expirationDateSeconds) {
        this.expirationDateSeconds = expirationDateSeconds;
    }

    public boolean tokenIsExpired() {
        // Converts the current milliseconds to whole seconds by truncation and treats equality as
        // expired: with an expiry of 1000 and now at 1000900 ms, 1000 <= 1000 gives true.
        return expirationDateSeconds <= TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
    }

    public String getUserId() {return this.userId;}

    public long getExpirationDateSeconds() {return this.expirationDateSeconds;}


    /**
     * Constructor
     */
    public FirebaseRestApiToken() {
    }
    /**
     * Takes the expiry as absolute epoch seconds, the unit tokenIsExpired compares against.
     */
    public FirebaseRestApiToken(String userId, String idToken, String refreshToken, long expirationDateSeconds) {
        this.userId = userId;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.expirationDateSeconds = expirationDateSeconds;
    }


    /**
     * Parcelable implementation
     */
    protected FirebaseRestApiToken(Parcel in) {
        // Reads fields in the same order writeToParcel writes them; changing one order without the
        // other mixes up the values.
        userId = in.readString();
        idToken = in.readString();
        refreshToken = in.readString();
        expirationDateSeconds = in.readLong();
    }

    public static final Creator<FirebaseRestApiToken> CREATOR = new Creator<FirebaseRestApiToken>() {
        @Override
        public FirebaseRestApiToken createFromParcel(Parcel in) {
            return new FirebaseRestApiToken(in);
        }

        @Override
        public FirebaseRestApiToken[] newArray(int size) {
            return new FirebaseRestApiToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // realmId is not written, so an instance rebuilt from a parcel has realmId 0.
        dest.writeString(userId);
        dest.writeString(idToken);
        dest.writeString(refreshToken);
        dest.writeLong(expirationDateSeconds);
    }

}
