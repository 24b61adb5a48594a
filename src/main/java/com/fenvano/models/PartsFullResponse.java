package com.fenvano.models;

import java.util.List;

/**
 * Progress of each workflow of a skill playlist: {parts: [{workflow: {id}, progress}]}.
 */
public class PartsFullResponse {

    private List<PartsResponse> parts;

    public List<PartsResponse> getParts() {
        return parts;
    }
}
