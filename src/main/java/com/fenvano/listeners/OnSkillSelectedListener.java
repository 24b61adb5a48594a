package com.fenvano.listeners;

import com.fenvano.models.UserSkill;

/**
 * Assigned skill events: open a skill, or fetch its poster.
 */
public interface OnSkillSelectedListener {
    void onSkillSelected(UserSkill skill);
    void onVideoNeedToFetchPoster(UserSkill skill, int elementPosition);
}
