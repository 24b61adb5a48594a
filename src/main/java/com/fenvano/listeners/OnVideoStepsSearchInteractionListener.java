package com.fenvano.listeners;

/**
 * Closing an overlay panel; the player shows its controller again.
 */
public interface OnVideoStepsSearchInteractionListener {
    void onBackPressedToInflateController();
}
