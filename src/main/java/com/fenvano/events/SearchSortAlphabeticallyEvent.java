package com.fenvano.events;

/**
 * Sort the search results by title.
 */
public class SearchSortAlphabeticallyEvent {
}
