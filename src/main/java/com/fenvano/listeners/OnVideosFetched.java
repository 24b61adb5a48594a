package com.fenvano.listeners;

/**
 * The workflow list has been loaded.
 */
public interface OnVideosFetched {
    void onVideosFetched();
}
