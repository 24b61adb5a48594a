package com.fenvano.listeners;

/**
 * Step list events the player handles: a step picked by position, or going back.
 */
public interface OnStepListListener {
    void onStepListClicked(int position);
    void onStepBackPressed();
}
