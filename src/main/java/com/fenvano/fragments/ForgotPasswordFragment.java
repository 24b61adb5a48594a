/*
 * Collects an email address and sends a password recovery request through the shared
 * communications manager. The email field can be prefilled from the constructor argument. The
 * reset button is enabled only while the field holds text: this is checked once when the view is
 * created and again on every edit by the inner text watcher. Tapping reset checks connectivity,
 * then disables the button and shows the progress bar before the request starts. A failure
 * restores both, while success shows a dialog on the host and asks the listener to step back. The
 * listener is taken from the host context in onAttach, so every callback that uses it relies on
 * that earlier step.
 */
package com.fenvano.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvano.R;
import com.fenvano.base.BaseActivity;
import com.fenvano.base.BaseFragment;
import com.fenvano.listeners.OnForgotPasswordInteractionListener;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.models.RecoverPasswordRequest;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

/**
 * Screen that asks for an email to start password recovery. The host activity must implement
 * OnForgotPasswordInteractionListener, and onAttach enforces this.
 */
public class ForgotPasswordFragment extends BaseFragment {

    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.resetPassword)
    Button resetPassword;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.back_arrow)
    ImageView backArrow;

    /**
     * Set only by the text watcher. onViewCreated enables the button straight from the prefilled
     * text and leaves this flag false until the first edit.
     */
    private boolean isEmailFilled = false;
    /**
     * Prefill for the email field. It stays null with the no-argument constructor, and setText
     * then leaves the field empty.
     */
    private String savedEmail;
    /**
     * Host activity, assigned in onAttach. The back arrow and a successful reset both call
     * onStepBackPressed on it.
     */
    private OnForgotPasswordInteractionListener mListener;

    public ForgotPasswordFragment() {}
    /**
     * Stores the email that onViewCreated later writes into the field.
     */
    public ForgotPasswordFragment(String savedEmail) {
        this.savedEmail = savedEmail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // Binds the annotated fields and the reset click handler to views in this layout, so the
        // fields stay null until this runs.
        ButterKnife.bind(this, viewRoot);
        return viewRoot;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        email.setText(savedEmail);
        if (this.email.getText().toString().length() > 0 ) {
            setResetPasswordEnabled(true);
        } else {
            setResetPasswordEnabled(false);
        }

        // From here on, the button state follows every edit through isEmailFilled.
        email.addTextChangedListener(new MyTextWatcher(email));

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStepBackPressed();
            }
        });
    }

    @OnClick(R.id.resetPassword)
    public void startResetPassword() {
        // Skips everything when the fragment is detached, since the toast, the string lookups and
        // the later callbacks all need a context.
        if (getContext() != null && isAdded()) {
            if (!Helper.isNetworkAvailable(getContext())){

                Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();

                return;
            }

            // Disabling the button before the request stops repeat taps from sending a second
            // request while the first is pending. Only onFailed turns it back on.
            setResetPasswordEnabled(false);
            setProgressBar(View.VISIBLE);

            resetPassword();
        }
    }

    private void resetPassword() {

        RecoverPasswordRequest recoverPasswordRequest = new RecoverPasswordRequest();
        recoverPasswordRequest.setToken("YOUR_RECOVER_PASSWORD_TOKEN");
        // Sends the text as typed, with no trimming or format check. The only check is that the
        // field is non-empty, enforced through the button state.
        String email = this.email.getText().toString();

        DeepHowApplication.getCommunicationsManager().uploadRecoverPassword(email, recoverPasswordRequest, new NetworkCallback() {
            @Override
            public void onSuccess() {
                // The dialog is shown through the host cast to BaseActivity, so the context must
                // be of that type. The step back below runs even when the context is gone.
                if(getContext() != null){
                        ((BaseActivity)getContext())
                                .createAlertDialog(getString(R.string.success), getString(R.string.success_reset));
                }
                mListener.onStepBackPressed();
            }

            @Override
            public void onFailed(String error) {
                // Restores the button and hides the spinner so the user can retry.
                setResetPasswordEnabled(true);
                setProgressBar(View.INVISIBLE);

                if(getContext() != null){
                    ((BaseActivity)getContext())
                            .createAlertDialog(getString(R.string.unexpected_error), getString(R.string.error_occurred));
                }
            }
        });
    }

    /**
     * Enabled state and opacity change together: 1.0 when usable, 0.5 when not.
     */
    private void setResetPasswordEnabled(boolean status){
        if(status){
            resetPassword.setAlpha(1.0f);
            resetPassword.setEnabled(true);
        }else{
            resetPassword.setAlpha(0.5f);
            resetPassword.setEnabled(false);
        }
    }

    private void setProgressBar(int visibility){
        progressBar.setVisibility(visibility);
    }

    /**
     * Hides the soft keyboard for the email field's window. Any exception, including one from a
     * null context, is caught and printed instead of thrown.
     */
    public void hideKeyBoard(){
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(email.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException at attach time when the host lacks the listener, not later
        // at the first back tap or reset.
        if (context instanceof OnForgotPasswordInteractionListener) {
            mListener = (OnForgotPasswordInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnForgotPasswordInteractionListener");
        }
    }

    /**
     * After each edit, recomputes isEmailFilled from the current text and enables or disables the
     * reset button to match.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // The id check ties the flag to the email field. For any other view the flag keeps its
            // last value and only the button update runs.
            if (view.getId() == R.id.email) {
                if (s.toString().length() > 0 ) {
                    isEmailFilled = true;
                } else {
                    isEmailFilled = false;
                }
            }

            if (isEmailFilled) {
                setResetPasswordEnabled(true);
            } else {
                setResetPasswordEnabled(false);
            }

        }
    }
}
