package com.fenvano.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Workflow variant whose dates are Firebase Timestamps. Fields are public because
 * WorkflowVideoFirebase$$Parcelable reads and writes them directly.
 */
@Parcel
public class WorkflowVideoFirebase extends WorkflowVideo {

    @SerializedName("public")
    public Boolean publicVal;
    public com.google.firebase.Timestamp publishedDate;
    public com.google.firebase.Timestamp timestamp;

    public com.google.firebase.Timestamp getPublishedDate() {
        return publishedDate;
    }
}
