package com.fenvano.listeners;

/**
 * Closing the diagrams panel.
 */
public interface OnDiagramListener {
    void onDiagramBackPressed();
}
