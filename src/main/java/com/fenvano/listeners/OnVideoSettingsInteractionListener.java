package com.fenvano.listeners;

import com.fenvano.models.Subtitle;

/**
 * Settings panel events; onSpeedChanged passes both the option number and the float speed.
 */
public interface OnVideoSettingsInteractionListener {
    void onBackPressedToInflateController();
    void onAutoPlayChanged(boolean autoPlay);
    void onSpeedChanged(int speedNumber, float speed);
    void onQualityChanged(int quality);
    void onSubtitleChanged(Subtitle currentSubtitle, String customerId, int st);
}
