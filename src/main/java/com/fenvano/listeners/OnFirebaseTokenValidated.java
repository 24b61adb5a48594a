/*
 * Reports token validation: the token on success, an integer code on failure.
 */
package com.fenvano.listeners;

import com.fenvano.models.FirebaseRestApiToken;

public interface OnFirebaseTokenValidated {
    void onSuccess(FirebaseRestApiToken firebaseRestApiToken);
    void onFailed(int code);
}
