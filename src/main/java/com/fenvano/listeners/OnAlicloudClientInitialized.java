package com.fenvano.listeners;

import com.alibaba.sdk.android.oss.OSS;

/**
 * Result of getting the OSS client: the client, or an int error code.
 */
public interface OnAlicloudClientInitialized {
    void onSuccess(OSS oss);
    void onFailed(int errorCode);
}
