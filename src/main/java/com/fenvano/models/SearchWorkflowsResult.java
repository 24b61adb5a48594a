/*
 * Holds the search hits as one public list, read directly with no getter.
 */
package com.fenvano.models;

import java.util.List;

/**
 * Search answer {results: [...]}.
 */
public class SearchWorkflowsResult {

    public List<SearchWorkflowComponentResult> results;
}
