/*
 * Reports a user being selected or deselected, passing that user each time.
 */
package com.fenvano.listeners;

import com.fenvano.models.DeepHowUser;

public interface OnUsersSelectListener {
    void onUserSelect(DeepHowUser deepHowUser);
    void onUserDeselect(DeepHowUser deepHowUser);
}
