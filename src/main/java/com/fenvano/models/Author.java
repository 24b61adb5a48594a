package com.fenvano.models;

import org.parceler.Parcel;

/**
 * Person shown as a workflow's author or a skill's assigner. The field is public because
 * Author$$Parcelable reads and writes it directly.
 */
@Parcel
public class Author {

    public String displayName;

    public String getDisplayName() {
        return displayName;
    }
}
