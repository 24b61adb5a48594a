package com.fenvano.models;

/**
 * Body of the URL signing request: {token, url}.
 */
public class GsUrlObject {

    private String token;
    private String url;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
