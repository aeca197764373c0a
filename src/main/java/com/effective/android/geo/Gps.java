/*
 * Holds a latitude and longitude as public mutable doubles, printed as {lat,lon}.
 */
package com.effective.android.geo;

public class Gps {

    public double lat;
    public double lon;

    public Gps() {
    }

    @Override
    public String toString() {
        return "{" + lat + "," + lon + "}";
    }

    public Gps(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
