/*
 * Request body with a token and a returnSecureToken flag, serialized by Gson under those names.
 */
package com.fenvano.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseCustomLoginRequest {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("returnSecureToken")
    @Expose
    private boolean returnSecureToken;

    public FirebaseCustomLoginRequest(String token) {
        this.token = token;
        // Always true for instances built through this constructor.
        this.returnSecureToken = true;
    }

}
