// Stand-in for the GPX writer library (no published artifact): a GPX 1.1 route (rte).
package com.gpxlib.writer.model;

import java.util.ArrayList;

public class GpxRoute {

    private String name;
    private final ArrayList<GpxWaypoint> points = new ArrayList<GpxWaypoint>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<GpxWaypoint> getPoints() {
        return points;
    }

    public void addPoint(GpxWaypoint point) {
        points.add(point);
    }
}
