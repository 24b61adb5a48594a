package com.fenvano.models;

/**
 * Body of the HLS link request: {token, request}.
 */
public class HlsObject {

    private String token;
    private HlsRequest request;

    public void setToken(String token) {
        this.token = token;
    }

    public void setRequest(HlsRequest request) {
        this.request = request;
    }
}
