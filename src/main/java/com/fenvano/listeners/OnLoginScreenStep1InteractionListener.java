/*
 * Callback that hands over the email entered in the first login step.
 */
package com.fenvano.listeners;

public interface OnLoginScreenStep1InteractionListener {
    void onEmailFilled(String email);
}
