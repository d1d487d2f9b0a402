// Stand-in for the GPX writer library (no published artifact): a GPX 1.1 point (wpt, rtept or trkpt).
package com.gpxlib.writer.model;

import java.util.Date;

public class GpxWaypoint {

    private String name;
    private double latitude;
    private double longitude;
    private Date time;
    private String description;

    /** Latitude and longitude in degrees. */
    public GpxWaypoint(String name, float latitude, float longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
