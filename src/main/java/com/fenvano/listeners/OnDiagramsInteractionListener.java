package com.fenvano.listeners;

/**
 * Callback for a diagram selection; passes the id of the chosen step.
 */
public interface OnDiagramsInteractionListener {
    void onDiagramSelectedListener(String stepId);
}
