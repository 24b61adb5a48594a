/*
 * Maps only localId for each user in the answer; any other keys in the user entries have no field
 * here and are not kept.
 */
package com.fenvano.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * User lookup answer {users: [{localId, ...}]}.
 */
public class FirebaseUserDataResponse {

    @SerializedName("users")
    @Expose
    private List<User> users;

    /**
     * Callers that take the first user should check the list's size first.
     */
    public List<User> getUsers() {
        return users;
    }

    public static class User {

        @SerializedName("localId")
        @Expose
        private String localId;

        public String getLocalId() {
            return localId;
        }
    }
}
