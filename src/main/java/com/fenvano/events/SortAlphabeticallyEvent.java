package com.fenvano.events;

/**
 * Sort the workflow list by title.
 */
public class SortAlphabeticallyEvent {
}
