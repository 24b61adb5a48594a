package com.fenvano.events;

/**
 * Sort the search results by publication date, newest first.
 */
public class SearchSortLastUpdatedEvent {
}
