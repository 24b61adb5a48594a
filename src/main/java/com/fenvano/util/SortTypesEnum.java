package com.fenvano.util;

/**
 * How a workflow list is sorted.
 */
public enum SortTypesEnum {
    LAST_UPDATED,
    ALPHABETICALLY
}
