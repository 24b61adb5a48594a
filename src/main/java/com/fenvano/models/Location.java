/*
 * Analytics location payload with setters only. The coordinates are held as strings rather than
 * numbers, so callers turn latitude and longitude into text before setting them.
 */
package com.fenvano.models;

/**
 * Location sent with analytics as {ip, latitude, longitude, method}.
 */
public class Location {

    private String ip;
    private String latitude;
    private String longitude;
    private String method;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
