package com.fenvano.listeners;

/**
 * Callback for a diagram selection; passes the image link of the chosen diagram.
 */
public interface OnDiagramsInteractionListener {
    void onDiagramSelectedListener(String link);
}
