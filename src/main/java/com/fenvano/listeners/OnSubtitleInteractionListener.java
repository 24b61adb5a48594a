package com.fenvano.listeners;

import com.fenvano.models.Subtitle;

/**
 * A subtitle was picked: the subtitle, its language code and its position in the list.
 */
public interface OnSubtitleInteractionListener {
    void onSubtitleChanged(Subtitle currentSubtitle, String language, int position);
}
