package com.fenvano.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token refresh answer. expires_in is a number of seconds sent as a string, e.g. "3600".
 */
public class FirebaseRefreshTokenResponse {

    @SerializedName("id_token")
    @Expose
    private String idToken;

    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;

    @SerializedName("expires_in")
    @Expose
    private String expiresIn;

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getDurationSeconds() {
        return Long.parseLong(expiresIn);
    }
}
