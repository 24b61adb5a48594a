/*
 * Startup gate: after a one second pause it asks once for privacy policy consent, then fetches the
 * minimum supported version from settings. Depending on that version it either warns about an
 * outdated build or goes straight on. checkFirstLaunch leads to getUserSettings; a successful
 * settings call feeds checkAppVersion, and a failed one goes directly to accessApp, which opens
 * the main or auth screen depending on sign-in. Consent is saved under PRIVACY_POLICY so later
 * launches skip the dialog, and onResume repeats the settings check when the user returns, for
 * example from the store.
 */
package com.fenvano.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvano.R;
import com.fenvano.base.BaseActivity;
import com.fenvano.listeners.network.IntNetworkCallback;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

public class SplashActivity extends BaseActivity {

    /**
     * Minimum supported version from settings. It starts equal to this build's code, so there is
     * no update prompt until the server reports a higher value.
     */
    private Integer lastVersionSupported = 54;
    private boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Helper.makeSplashNavBarDark(this);
        // Delays the first check by one second while the splash layout is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkFirstLaunch();
            }
        }, 1000);
    }

    private void checkFirstLaunch() {
        if (Helper.getSavedBoolean(getApplicationContext(), "PRIVACY_POLICY")) {
            getUserSettings();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
                    .setTitle(R.string.privacy_policy_title)
                    .setMessage(R.string.privacy_policy_content);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Helper.saveBoolean(getApplicationContext(), "PRIVACY_POLICY", true);
                    getUserSettings();
                }
            });
            builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAndRemoveTask();
                }
            });
            // The dialog is built before it is shown so its buttons can be styled in onShow, when
            // getButton returns them.
            final AlertDialog privacyDialog = builder.create();
            privacyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button positive = privacyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negative = privacyDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    TextView message = privacyDialog.findViewById(android.R.id.message);
                    // Makes links in the policy text clickable.
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setLinkTextColor(Color.parseColor("#4689F3"));
                    // The positive button's LayoutParams object gets weight 10 and is then set on
                    // both buttons, so the two share the same weight.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
                    layoutParams.weight = 10;
                    positive.setLayoutParams(layoutParams);
                    negative.setLayoutParams(layoutParams);
                    positive.setTextColor(Color.parseColor("#4689F3"));
                }

            });
            privacyDialog.setCanceledOnTouchOutside(false);
            // Not cancelable: the user has to accept or deny.
            privacyDialog.setCancelable(false);
            privacyDialog.show();
        }
    }

    private void checkAppVersion() {
        // 54 is the version code of this build
        if (54 < lastVersionSupported) {
            // Reached when settings report a higher minimum, for example 60 against this build's
            // 54. A value of 54 or lower goes straight to accessApp.
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
                    .setTitle(R.string.new_version_available)
                    .setMessage(R.string.update_app_ch);
            builder.setPositiveButton(R.string.continue_to_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    accessApp();
                }
            });
            // The update button opens the store through RedirectToUpdateListener. Because the
            // dialog can't be cancelled, one of the two buttons must be chosen.
            builder.setNegativeButton(R.string.update, new RedirectToUpdateListener(this));
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            accessApp();
        }
    }

    private void accessApp() {
        if (DeepHowApplication.getCommunicationsManager().userAuthenticated()) {
            startFreshActivity(MainActivity.class);
        } else {
            startFreshActivity(AuthActivity.class);
        }
    }

    final void redirectToUpdate() {
        String appPackageName = getPackageName();
        Intent intent;
        try {
            // Tries the store app's market scheme first. If no activity handles it, the catch
            // opens the store's web page instead.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Back is ignored, so the startup flow can't be cut short.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, whose delayed check already covers it. Later resumes
        // re-run the settings check, but only once consent has been given.
        if (isFirstTime)
            isFirstTime = false;
        else if (Helper.getSavedBoolean(getApplicationContext(), "PRIVACY_POLICY"))
            getUserSettings();
    }

    private void getUserSettings() {
        DeepHowApplication.getCommunicationsManager().getSettings(new IntNetworkCallback() {
            @Override
            public void onSuccess(int version) {
                lastVersionSupported = version;
                checkAppVersion();
            }

            @Override
            public void onFailed(String error) {
                Log.d("SplashActivity", "Settings Request: " + error);
                accessApp();
            }
        });
    }
}
