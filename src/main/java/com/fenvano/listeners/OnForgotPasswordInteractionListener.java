package com.fenvano.listeners;

/**
 * Going back from the forgot-password screen.
 */
public interface OnForgotPasswordInteractionListener {
    void onStepBackPressed();
}
