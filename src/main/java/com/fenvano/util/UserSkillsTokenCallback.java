/*
 * Once a Firebase token is available, searches the userSkills collection for the token's user in
 * the given organization. Results come newest enrollment first, at most 100 documents. The reply
 * goes to UserSkillsSearchCallback, which fills userSkillsList, and token failures go straight to
 * the listener on the main thread.
 */
package com.fenvano.util;

import android.os.Handler;
import android.os.Looper;

import com.fenvano.listeners.OnFirebaseTokenValidated;
import com.fenvano.listeners.network.ListUserSkillsNetworkCallback;
import com.fenvano.models.ConditionsRequestBody;
import com.fenvano.models.FirebaseRestApiToken;
import com.fenvano.services.ProxyRedirectApiService;

import java.util.List;

class UserSkillsTokenCallback implements OnFirebaseTokenValidated {
    final CommunicationsManagerAlicloud manager;
    final String organization;
    /**
     * A raw list supplied by the caller and filled by the search callback. getUserSkills passes a
     * fresh one for each call; a reused instance would add to earlier results.
     */
    final List userSkillsList;
    final ListUserSkillsNetworkCallback callback;

    UserSkillsTokenCallback(CommunicationsManagerAlicloud manager, String organization, List userSkillsList, ListUserSkillsNetworkCallback callback) {
        this.manager = manager;
        this.organization = organization;
        this.userSkillsList = userSkillsList;
        this.callback = callback;
    }

    @Override
    public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
        ConditionsRequestBody request = new ConditionsRequestBody();
        ConditionsRequestBody.ConditionsOrdersLimit conditions = request.getConditionsOrdersLimitInstance();
        conditions.addCondition("organization", organization, "==");
        conditions.addCondition("uid", firebaseRestApiToken.getUserId(), "==");
        conditions.addOrder("enrolledAt", "desc");
        conditions.setLimit(100);
        request.setConditions(conditions);

        ProxyRedirectApiService.getDatabaseService().searchDocuments(firebaseRestApiToken.getIdToken(), "userSkills", request).enqueue(new UserSkillsSearchCallback(this));
    }

    @Override
    public void onFailed(int errorCode) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
    }
}
