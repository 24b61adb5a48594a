/*
 * Adds two Timestamps and a nullable public flag to WorkflowVideo; Gson maps the JSON key "public"
 * to publicVal because public is a Java keyword, and the Parcel wrapper keeps null distinct from
 * false.
 */
package com.fenvano.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class WorkflowVideoAli extends WorkflowVideo{


    public Timestamp publishedDate;
    public Timestamp timestamp;
    @SerializedName("public")
    public Boolean publicVal;

    public Timestamp getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(Timestamp publishedDate) {
        this.publishedDate = publishedDate;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getPublicVal() {
        return publicVal;
    }

    public void setPublicVal(Boolean publicVal) {
        this.publicVal = publicVal;
    }
}
