/*
 * Bundles one route-planning request: a start position, an optional target fairway, a bearing
 * value, a timestamp, an empty result path, a BoundingBox window built from four floats, and a
 * speed.
 */
package com.seltefen.waypoint;

import com.seltefen.route.BoundingBox;
import com.seltefen.route.Path2;
import com.seltefen.util.LatLong;
import com.seltefen.waterway.Fairway;

public class NavigationRequest {
    public final Fairway target;
    public LatLong position;
    public double bearing;
    public long timestamp;
    public Path2 result;
    public BoundingBox window;
    public float speed;

    public NavigationRequest(LatLong position, Fairway target, double bearing, long timestamp, float forwardNear, float forwardFar, float backFar, float backNear, float speed) {
        // A new LatLong is built from the given one rather than keeping the caller's object, which
        // RouteNavigator reuses as trackPosition.
        this.position = new LatLong(position);
        this.target = target;
        this.bearing = bearing;
        this.timestamp = timestamp;
        this.result = new Path2();
        this.window = new BoundingBox(forwardNear, forwardFar, backFar, backNear);
        this.speed = speed;
    }
}
