package com.fenvano.models;

import java.util.List;

/**
 * One search hit: the workflow id and where the text matched ("title", "content").
 */
public class SearchWorkflowComponentResult {

    private String id;
    public List<String> highlight;

    public String getId() {
        return id;
    }
}
