/*
 * Delivers a resolved HTTP URL for a step, along with its list position.
 */
package com.fenvano.listeners;

import com.fenvano.models.VideoStep;

public interface OnHttpUrlGetListener {
    void onGetHttpUrl(VideoStep step, String httpUrl, int elementPosition);
}
