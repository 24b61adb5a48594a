package com.fenvano.listeners;

/**
 * Jump to a step (1-based) and a time in it, in seconds.
 */
public interface OnChangeAndSeekStepListener {
    void onChangeAndSeekStep(int stepNumber, int seconds);
}
