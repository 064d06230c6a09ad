package com.taltaro.cityss.model;

/**
 * The selected stop: its code, name, coordinates and commercial code.
 */
public class BusInfo {

    /**
     * Boxed Doubles, so the no-argument constructor leaves both coordinates null, not 0.
     */
    public Double latitude, longitude;
    public String stopCode, stopName, pComercial;

    public BusInfo() {
    }

    public BusInfo(double latitude, double longitude, String stopCode, String stopName, String pComercial) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.stopCode = stopCode;
        this.stopName = stopName;
        this.pComercial = pComercial;
    }
}
