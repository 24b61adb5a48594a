package com.fenvano.models;

import com.google.gson.annotations.SerializedName;

/**
 * IP geolocation answer {lat, lon, query}; query is the caller's IP address.
 */
public class GeoResponse {

    @SerializedName("lat")
    private Double latitude;

    @SerializedName("lon")
    private Double longitude;

    private String query;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getQuery() {
        return query;
    }
}
