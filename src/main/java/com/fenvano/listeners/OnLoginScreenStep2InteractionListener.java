/*
 * Second login step: a forgot-password press with the email, plus whatever
 * OnForgotPasswordInteractionListener declares.
 */
package com.fenvano.listeners;

public interface OnLoginScreenStep2InteractionListener extends OnForgotPasswordInteractionListener {
    void onForgotPasswordPressed(String email);
}
