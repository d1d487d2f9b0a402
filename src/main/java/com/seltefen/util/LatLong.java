package com.seltefen.util;

/**
 * Latitude-Longitude Coordinate.
 *
 */public class LatLong {

    /**
     * Latitude.
     */
    public double latitude;

    /**
     * Longitude.
     */
    public double longitude;


    /**
     * Empty constructor.
     */
    public LatLong() {

    }

    /***
     * Initializing constructor.
     * @param pLat Latitude.
     * @param pLon Longitude.
     */
    public LatLong(double pLat, double pLon) {

        // Units are not fixed here; CartesianPoint.fromLatLong expects radians.
        latitude = pLat;
        longitude = pLon;
    }

    /**
     * Copy constructor.
     * @param other Object to copy.
     */
    public LatLong(LatLong other) {
        this.latitude = other.latitude;
        this.longitude = other.longitude;
    }

    /**
     * Static factory method with initialization.
     * @param latitude Latitude.
     * @param longitude Longitude.
     * @return LatLong object.
     */
    public static LatLong of(double latitude, double longitude) {
        return new LatLong(latitude, longitude);
    }

    /**
     * Origin point factory.
     * @return LatLong at origin.
     */
    public static  LatLong origin() {
        return new LatLong(0, 0);
    }


    /**
     * Sets value.
     * @param px Latitude.
     * @param py Longitude.
     */
    public void set(double px, double py) {
        // px is the latitude and py the longitude, in that order.
        latitude = px;
        longitude = py;
    }

    /**
     * Component-wise copy from other object.
     * @param rhs Object to copy from.
     */
    public void copyFrom(LatLong rhs) {
        // Copies values only; this and rhs stay separate objects.
        this.latitude = rhs.latitude;
        this.longitude = rhs.longitude;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatLong)) {
            return false;
        }

        LatLong rhs = (LatLong) other;
        // Exact comparison without normalizing, so a longitude and the same longitude plus 2π
        // compare unequal.
        return latitude == rhs.latitude && longitude == rhs.longitude;
    }

    @Override
    public String toString() {
        return "Lat: " + latitude + ", Long: " + longitude;
    }
}
