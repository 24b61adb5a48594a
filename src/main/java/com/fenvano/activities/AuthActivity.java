/*
 * Runs the sign-in flow inside one container, starting on the email step; the step fragments call
 * back through the three listener interfaces, and the activity swaps in the password step or the
 * password-reset screen, passing along the entered email.
 */
package com.fenvano.activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.fenvano.R;
import com.fenvano.base.BaseActivity;
import com.fenvano.fragments.ForgotPasswordFragment;
import com.fenvano.fragments.LoginStep1Fragment;
import com.fenvano.fragments.LoginStep2Fragment;
import com.fenvano.listeners.OnForgotPasswordInteractionListener;
import com.fenvano.listeners.OnLoginScreenStep1InteractionListener;
import com.fenvano.listeners.OnLoginScreenStep2InteractionListener;
import com.fenvano.util.Helper;

public class AuthActivity extends BaseActivity implements OnLoginScreenStep1InteractionListener, OnLoginScreenStep2InteractionListener, OnForgotPasswordInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // Keeps the display awake for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Helper.makeNavBarLight(this);
        changeFragmentWithNoBackStack(R.id.authContainer, new LoginStep1Fragment());
    }

    @Override
    public void onEmailFilled(String email) {
        changeFragmentWithBackStack(R.id.authContainer, new LoginStep2Fragment(email));
    }

    @Override
    public void onStepBackPressed() {
        // Pops the most recent back stack entry from the support fragment manager, undoing the
        // last fragment change recorded on it.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onForgotPasswordPressed(String email) {
        changeFragmentWithBackStack(R.id.authContainer, new ForgotPasswordFragment(email));
    }
}
