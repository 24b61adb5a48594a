/*
 * Dialog click listener that, whichever button it is attached to, sends the user to the store page
 * through SplashActivity.redirectToUpdate.
 */
package com.fenvano.activities;

import android.content.DialogInterface;

class RedirectToUpdateListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;

    RedirectToUpdateListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.redirectToUpdate();
    }
}
