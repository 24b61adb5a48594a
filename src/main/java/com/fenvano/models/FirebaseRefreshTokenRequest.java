/*
 * Token refresh request body; Gson writes it under the snake_case keys grant_type and
 * refresh_token, the same style of keys that FirebaseRefreshTokenResponse reads back.
 */
package com.fenvano.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseRefreshTokenRequest {

    @SerializedName("grant_type")
    @Expose
    private String grantType;

    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;

    /**
     * grant_type is always "refresh_token" for requests built here.
     */
    public FirebaseRefreshTokenRequest(String refreshToken) {
        this.grantType = "refresh_token";
        this.refreshToken = refreshToken;
    }
}
