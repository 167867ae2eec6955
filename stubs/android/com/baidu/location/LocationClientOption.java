// Stand-in for the Baidu location SDK (a device location service; its AAR needs native libraries
// this JVM can't load): how a LocationClient locates.
// Fixes always come from the GPS provider in the degrees LocationManager gives, so the GPS switch
// and coordinate type are only kept; the scan span sets the update interval.
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String coorType;
    int scanSpan;

    public boolean isOpenGps() {
        return openGps;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
