package com.garlano.mytuner.dataprovider.db.objects;

/**
 * A position in degrees.
 */
public class Location2 {
    private final double latitude;
    private final double longitude;

    public Location2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
