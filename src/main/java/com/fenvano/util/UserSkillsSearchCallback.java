/*
 * Handles the userSkills search reply for UserSkillsTokenCallback. Each array element is parsed
 * with the manager's Gson into a UserSkill and appended to the parent's list; elements that fail
 * are printed and skipped. The list, or an error, goes to the parent's listener on the main
 * thread.
 */
package com.fenvano.util;

import android.os.Handler;
import android.os.Looper;

import com.fenvano.models.UserSkill;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserSkillsSearchCallback implements Callback<JsonArray> {
    final UserSkillsTokenCallback parent;

    UserSkillsSearchCallback(UserSkillsTokenCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
        if (response.body() != null && response.body().isJsonArray()) {
            for (JsonElement item: response.body()) {
                try {
                    UserSkill userSkill = parent.manager.gson.fromJson(item, UserSkill.class);
                    parent.userSkillsList.add(userSkill);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty list is reported as a failure with the null-body message, whether the
            // search matched nothing or every item failed to parse.
            if (parent.userSkillsList.size() > 0)
                new Handler(Looper.getMainLooper()).post(() -> parent.callback.onSuccess(parent.userSkillsList));
            else
                new Handler(Looper.getMainLooper()).post(() -> parent.callback.onFailed("Error: response body is null: " + response.code()));
        }
        else
            new Handler(Looper.getMainLooper()).post(() -> parent.callback.onFailed("Error: response body is null: " + response.code()));
    }

    @Override
    public void onFailure(Call<JsonArray> call, Throwable t) {
        new Handler(Looper.getMainLooper()).post(() -> parent.callback.onFailed(t.getMessage()));
    }
}
