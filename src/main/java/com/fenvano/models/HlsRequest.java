package com.fenvano.models;

/**
 * What an HLS link is asked for: {id, type, rez}, e.g. a step id, "step", "hls".
 */
public class HlsRequest {

    private String id;
    private String type;
    private String rez;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRez(String rez) {
        this.rez = rez;
    }
}
