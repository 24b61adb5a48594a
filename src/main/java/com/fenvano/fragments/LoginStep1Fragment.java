/*
 * Collects an email and keeps Next disabled while the field is empty. On Next it asks the
 * communications manager whether this address uses SSO. An SSO address goes straight into the SSO
 * login, whose success restarts the app at MainActivity as a new task; a failure re-enables Next
 * and toasts the error. A non-SSO address re-enables Next and passes the email to the host. Next
 * stays disabled while a check is pending, so a second check cannot start.
 */
package com.fenvano.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.activities.MainActivity;
import com.fenvano.base.BaseActivity;
import com.fenvano.base.BaseFragment;
import com.fenvano.listeners.OnLoginScreenStep1InteractionListener;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.ShouldDoSSOCallback;
import com.fenvano.util.DeepHowApplication;

/**
 * First login step: the email. Next asks the manager whether this email signs in through SSO; if
 * not, the host moves on to the password step. The host activity must implement
 * OnLoginScreenStep1InteractionListener, and onAttach enforces this.
 */
public class LoginStep1Fragment extends BaseFragment {

    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.next)
    Button next;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Assigned in onAttach. The non-SSO path calls it without a null check.
     */
    private OnLoginScreenStep1InteractionListener mListener;

    public LoginStep1Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_login_step1, container, false);
        ButterKnife.bind(this, viewRoot);
        return viewRoot;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the starting state from any text already in the field, since the watcher only
        // reacts to later edits.
        setNext(email.getText().toString().length() > 0);
        email.addTextChangedListener(new MyTextWatcher());

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSSO();
            }
        });
    }

    private void checkSSO() {
        // Read once and captured by the callbacks, so edits made while the request runs do not
        // change which email is used.
        String savedEmail = email.getText().toString();

        setNext(false);
        progressBar.setVisibility(View.VISIBLE);

        DeepHowApplication.getCommunicationsManager().checkShouldLogWithSSO(savedEmail, new ShouldDoSSOCallback() {
            @Override
            public void shouldDoSSoStatus(boolean shouldDoSSo, String org) {
                // The org argument is not used here.
                if (shouldDoSSo) {
                    DeepHowApplication.getCommunicationsManager().loginWithSSO(getActivity(), savedEmail, new NetworkCallback() {
                        @Override
                        public void onSuccess() {
                            // The fragment may have detached before the login finishes, so the
                            // activity is checked first.
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).startFreshActivity(MainActivity.class);
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            // Next is re-enabled so the user can retry with the same or an edited
                            // email.
                            setNext(true);
                            progressBar.setVisibility(View.INVISIBLE);
                            if (getContext() != null) {
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    // The host is told about the email only on this path; the SSO path never calls
                    // onEmailFilled.
                    setNext(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    mListener.onEmailFilled(savedEmail);
                }
            }
        });
    }

    /**
     * The disabled state shows as 0.5 alpha as well as the enabled flag.
     */
    private void setNext(boolean status) {
        next.setAlpha(status ? 1.0f : 0.5f);
        next.setEnabled(status);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof test avoids a bare cast failure and throws with the message below
        // instead.
        if (context instanceof OnLoginScreenStep1InteractionListener) {
            mListener = (OnLoginScreenStep1InteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnLoginScreenStep1InteractionListener");
        }
    }

    /**
     * Any non-empty email enables Next.
     */
    private class MyTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Whitespace counts as text, so a single space enables Next.
            setNext(s.toString().length() > 0);
        }
    }
}
