// Stand-in for the GPX writer library (no published artifact): the waypoints, routes and tracks of one GPX file.
package com.gpxlib.writer.model;

import java.util.ArrayList;

public class GpxDocument {

    private final ArrayList<GpxWaypoint> waypoints = new ArrayList<GpxWaypoint>();
    private final ArrayList<GpxRoute> routes = new ArrayList<GpxRoute>();
    private final ArrayList<GpxSegment> tracks = new ArrayList<GpxSegment>();

    public void addWaypoint(GpxWaypoint waypoint) {
        waypoints.add(waypoint);
    }

    public void addRoute(GpxRoute route) {
        routes.add(route);
    }

    public void addTrack(GpxSegment track) {
        tracks.add(track);
    }

    public ArrayList<GpxWaypoint> getWaypoints() {
        return waypoints;
    }

    public ArrayList<GpxRoute> getRoutes() {
        return routes;
    }

    public ArrayList<GpxSegment> getTracks() {
        return tracks;
    }
}
