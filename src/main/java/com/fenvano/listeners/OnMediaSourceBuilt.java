/*
 * Reports building an ExoPlayer media source: the source on success, or a failure with no detail.
 */
package com.fenvano.listeners;

import com.google.android.exoplayer2.source.MediaSource;

public interface OnMediaSourceBuilt {
    void onSuccess(MediaSource source);
    void onFailed();
}
