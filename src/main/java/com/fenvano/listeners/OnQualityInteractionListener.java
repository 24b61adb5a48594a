package com.fenvano.listeners;

/**
 * A video quality was picked, by its position in the list.
 */
public interface OnQualityInteractionListener {
    void onQualityChanged(int quality);
}
