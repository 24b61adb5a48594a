package com.fenvano.models;

import java.util.List;

/**
 * An "addons" document holding a step's diagram image URLs.
 */
public class Diagrams {

    private List<String> images;

    public List<String> getImages() {
        return images;
    }
}
