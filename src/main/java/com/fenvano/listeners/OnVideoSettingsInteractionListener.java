package com.fenvano.listeners;

/**
 * Settings panel events: back, speed, quality and subtitle come from the joined interfaces, which
 * the panel's adapters use on their own.
 */
public interface OnVideoSettingsInteractionListener extends OnVideoStepsSearchInteractionListener,
        OnSpeedInteractionListener, OnQualityInteractionListener, OnSubtitleInteractionListener {
    void onAutoPlayChanged(boolean autoPlay);
}
