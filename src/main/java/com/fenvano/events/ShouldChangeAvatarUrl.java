package com.fenvano.events;

/**
 * The avatar was uploaded; url is its new address, to be stored on the current user.
 */
public class ShouldChangeAvatarUrl {

    public final String url;

    public ShouldChangeAvatarUrl(String url) {
        this.url = url;
    }
}
