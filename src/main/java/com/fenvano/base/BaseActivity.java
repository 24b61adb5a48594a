package com.fenvano.base;

import android.content.Intent;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of every activity: fragment switching in a container, restarting the task on a new
 * activity, and a plain message dialog. Subclasses bind their own views after setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Replaces the container's fragment and records the change, so popBackStack or Back returns
     * to the previous fragment.
     */
    public void changeFragmentWithBackStack(@IdRes int container, Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void changeFragmentWithNoBackStack(@IdRes int container, Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(container, fragment)
                .commit();
    }

    /**
     * Starts activityClass as the only activity of a new task and finishes this one, so Back
     * cannot return here.
     */
    public void startFreshActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void createAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
