/*
 * Plain key and value pair that Waypoint2.addAttribute creates and stores per waypoint.
 */
package com.seltefen.waypoint;

public class WaypointAttribute {
    private String key;
    private String value;

    public void setKey(String name) {
        this.key = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
