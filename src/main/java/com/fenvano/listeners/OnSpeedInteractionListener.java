package com.fenvano.listeners;

/**
 * A playback speed was picked; passes both the option number and the float speed.
 */
public interface OnSpeedInteractionListener {
    void onSpeedChanged(int speedNumber, float speed);
}
