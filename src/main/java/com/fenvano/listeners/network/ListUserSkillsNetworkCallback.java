/*
 * Network result for user skills: the list on success, otherwise an error string.
 */
package com.fenvano.listeners.network;

import com.fenvano.models.UserSkill;

import java.util.List;

public interface ListUserSkillsNetworkCallback {
    void onSuccess(List<UserSkill> userSkills);
    void onFailed(String error);
}
