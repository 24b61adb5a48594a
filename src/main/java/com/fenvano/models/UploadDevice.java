package com.fenvano.models;

import org.parceler.Parcel;

/**
 * Device description sent with analytics as {os, hardware, build, version}. Fields are public
 * because UploadDevice$$Parcelable reads and writes them directly.
 */
@Parcel
public class UploadDevice {

    public String os;
    public String hardware;
    public String build;
    public String version;

    public void setOs(String os) {
        this.os = os;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
