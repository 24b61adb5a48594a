package com.fenvano.events;

import com.fenvano.models.SearchWorkflowComponentResult;

import java.util.List;

/**
 * New search results, split into hits in the title and hits in the content.
 */
public class SearchTitleContentEvent {

    public final List<SearchWorkflowComponentResult> titleWorkflows;
    public final List<SearchWorkflowComponentResult> contentWorkflows;

    public SearchTitleContentEvent(List<SearchWorkflowComponentResult> titleWorkflows, List<SearchWorkflowComponentResult> contentWorkflows) {
        this.titleWorkflows = titleWorkflows;
        this.contentWorkflows = contentWorkflows;
    }
}
