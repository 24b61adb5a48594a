/*
 * Takes the password for the email carried over from the first login step and signs in with it.
 * The login button is enabled only while the password field holds text. A tap checks the network,
 * then startLogin hands over to logIn, which strips any environment prefix from the email,
 * switches and saves the backend environment, and sends the credentials. Success restarts the task
 * on MainActivity, while failure restores the button and shows the error. Back and forgot-password
 * taps go to the host listener captured in onAttach.
 */
package com.fenvano.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.activities.MainActivity;
import com.fenvano.base.BaseActivity;
import com.fenvano.base.BaseFragment;
import com.fenvano.listeners.OnLoginScreenStep2InteractionListener;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

/**
 * Second login step: the password for the email of step 1. The host activity must implement
 * OnLoginScreenStep2InteractionListener, and onAttach enforces this.
 */
public class LoginStep2Fragment extends BaseFragment {

    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.back_arrow)
    ImageView backArrow;
    @BindView(R.id.forgot_password)
    TextView forgotPassword;

    private String savedEmail;
    private OnLoginScreenStep2InteractionListener mListener;

    public LoginStep2Fragment() {}

    /**
     * The email lives only in this field and is not put into the arguments Bundle.
     */
    public LoginStep2Fragment(String savedEmail) {
        this.savedEmail = savedEmail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_login_step2, container, false);
        // Binding right after inflating fills the @BindView fields, which onViewCreated uses
        // straight away.
        ButterKnife.bind(this, viewRoot);
        return viewRoot;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the starting state before the watcher is added: an empty field leaves the button
        // disabled at half alpha, and restored text enables it.
        setLogin(password.getText().toString().length() > 0);
        password.addTextChangedListener(new MyTextWatcher());

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStepBackPressed();
            }
        });

        // The email goes on as typed: the password recovery request reads the environment prefix
        // itself.
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onForgotPasswordPressed(savedEmail);
            }
        });
    }

    private void startLogin() {
        // getString and getContext need the fragment to be attached, so a tap after detaching does
        // nothing.
        if (getContext() != null && isAdded()) {
            if (!Helper.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                return;
            }

            // onFailed re-enables the button; success leaves the activity.
            setLogin(false);
            progressBar.setVisibility(View.VISIBLE);

            logIn();
        }
    }

    private void logIn() {
        // A "@dev@" or "@pilot@" prefix picks that backend environment and no prefix picks prod, as
        // the admin services read it; the choice is saved for the next start, and the prefix is not
        // part of the address.
        String email = savedEmail;
        // String.matches must cover the whole string, so the prefix has to start at index 0.
        // Example: for "@dev@a@b", indexOf('@', 1) is 4, substring(1, 4) gives "dev", and the next
        // line leaves "a@b"; a plain "a@b" does not match and gives "prod".
        String environment = email.matches("@(dev|pilot)@.*") ? email.substring(1, email.indexOf('@', 1)) : "prod";
        email = email.replaceFirst("^@(dev|pilot)@", "");
        Helper.saveString(getContext(), "ENVIRONMENT", environment);
        // The environment is switched before loginWithCredentials is called below.
        if (environment.equals("dev")) DeepHowApplication.setDevEnvironment();
        else if (environment.equals("pilot")) DeepHowApplication.setPilotEnvironment();
        else DeepHowApplication.setProdEnvironment();

        // The manager calls back on whatever thread the login request answered on, so the
        // screen changes are posted to the main looper.
        DeepHowApplication.getCommunicationsManager().loginWithCredentials(email, password.getText().toString(), new NetworkCallback() {
            @Override
            public void onSuccess() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The response can arrive after the fragment has left its activity, and then
                    // nothing is started.
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).startFreshActivity(MainActivity.class);
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    setLogin(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    // A Toast needs a context, so the error message is dropped if the fragment has
                    // been detached.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void setLogin(boolean status) {
        // Half alpha marks the disabled button, and both settings always change together.
        login.setAlpha(status ? 1.0f : 0.5f);
        login.setEnabled(status);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means every click handler can call mListener without a null
        // check.
        if (context instanceof OnLoginScreenStep2InteractionListener) {
            mListener = (OnLoginScreenStep2InteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnLoginScreenStep2InteractionListener");
        }
    }

    /**
     * Any non-empty password enables the button.
     */
    private class MyTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Runs after every edit, so clearing the field disables the button again.
            setLogin(s.toString().length() > 0);
        }
    }
}
