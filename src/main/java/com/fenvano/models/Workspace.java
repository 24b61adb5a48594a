package com.fenvano.models;

import org.parceler.Parcel;

/**
 * A workspace ("groups" document). Fields are public because Workspace$$Parcelable reads and
 * writes them directly.
 */
@Parcel
public class Workspace {

    public String id;
    public String name;
    public boolean privateGroup;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPrivateGroup() {
        return privateGroup;
    }
}
