package com.fenvano.models;

import java.util.List;

/**
 * A "userLikes" document: the ids of the workflows the user likes.
 */
public class LikedWorkflows {

    private List<String> workflows;

    public List<String> getWorkflows() {
        return workflows;
    }
}
