/*
 * Request body carrying one ID token, serialized by Gson under the name idToken.
 */
package com.fenvano.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseUserDataRequest {

    @SerializedName("idToken")
    @Expose
    private String idToken;

    public FirebaseUserDataRequest(String idToken) {
        this.idToken = idToken;
    }
}
