package com.fenvano.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-in answer. expiresIn is a number of seconds sent as a string, e.g. "3600". localId is
 * absent from a custom-token sign-in and is set afterwards from the user lookup.
 */
public class FirebaseLoginResponse {

    @SerializedName("idToken")
    @Expose
    private String idToken;

    @SerializedName("refreshToken")
    @Expose
    private String refreshToken;

    @SerializedName("expiresIn")
    @Expose
    private String expiresIn;

    @SerializedName("localId")
    @Expose
    private String localId;

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getDurationSeconds() {
        return Long.parseLong(expiresIn);
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
