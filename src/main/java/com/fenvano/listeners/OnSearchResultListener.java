/*
 * Search result events: a tapped transcription, and a resolved HTTP URL for a step at a list
 * position, with the same signature as OnHttpUrlGetListener's method.
 */
package com.fenvano.listeners;

import com.fenvano.models.Transcriptions;
import com.fenvano.models.VideoStep;

public interface OnSearchResultListener {
    void onTapSearchResult(Transcriptions transcription);
    void onGetHttpUrl(VideoStep step, String httpUrl, int elementPosition);

}
