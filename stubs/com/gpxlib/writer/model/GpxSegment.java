// Stand-in for the GPX writer library (no published artifact): a GPX 1.1 track (trk) of one segment.
package com.gpxlib.writer.model;

import java.util.ArrayList;

public class GpxSegment {

    private String name;
    private ArrayList<GpxWaypoint> points = new ArrayList<GpxWaypoint>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<GpxWaypoint> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<GpxWaypoint> points) {
        this.points = points;
    }
}
