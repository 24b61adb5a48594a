package com.fenvano.listeners;

/**
 * Going back from the forgot-password screen.
 */
public interface OnForgotPasswordnteractionListener {
    void onStepBackPressed();
}
