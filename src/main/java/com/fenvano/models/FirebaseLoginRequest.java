/*
 * Sign-in request body; Gson writes each field under its @SerializedName key. There are no
 * setters, so the constructor fixes all three values when the object is created.
 */
package com.fenvano.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseLoginRequest {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    /**
     * Primitive, so it cannot be null and is always sent.
     */
    @SerializedName("returnSecureToken")
    @Expose
    private boolean returnSecureToken;

    /**
     * returnSecureToken is always true for requests built here.
     */
    public FirebaseLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
        this.returnSecureToken = true;
    }
}
