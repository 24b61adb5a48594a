/*
 * User data network result: the user with a String-to-String map passed as userOrgRole, or an
 * error string.
 */
package com.fenvano.listeners.network;

import com.fenvano.models.DeepHowUser;

import java.util.HashMap;

public interface UserDataNetworkCallback {
    void onSuccess(DeepHowUser deepHowUser, HashMap<String,String> userOrgRole);
    void onFailed(String error);
}
