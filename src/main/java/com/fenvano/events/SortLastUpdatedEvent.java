package com.fenvano.events;

/**
 * Sort the workflow list by publication date, newest first.
 */
public class SortLastUpdatedEvent {
}
