/*
 * Holds a user waypoint: identity, creation and modification dates, position, display data such as
 * symbol, bounds, scale and rotation, and links to its WaypointManager owner and an optional route
 * Waypoint. Setters for name, subname and position stamp the modified date; setAttached and
 * setRoutePoint also update the owner's navigation state, and setPosition moves a linked route
 * point with it. Latitude and longitude are kept as y and x of one Vec2.
 */
package com.seltefen.waypoint;

import android.graphics.Rect;

import com.seltefen.util.Vec2;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class Waypoint2 {
    private UUID guid;
    private Date created;
    private Date modified;
    /**
     * x is longitude and y is latitude; exportMicrodegrees treats both as radians.
     */
    private Vec2 position;

    private Rect bounds;
    private float scale;
    private float rotation;
    private float elevation;
    private int style;
    private String name;
    private String subname;
    private String remark;
    private boolean active;
    private boolean attached;
    private Waypoint routePoint;
    private WaypointSymbol symbol;
    private boolean highlighted;
    private boolean navWaypoint;
    private ArrayList<WaypointAttribute> attributes;


    private WaypointManager owner;

    /**
     * Starts unattached, unhighlighted, at scale 1, with no symbol or route point, so bounds stay
     * empty until setSymbol.
     */
    public Waypoint2(WaypointManager owner, UUID guid, Date created, Date modified, double latitude, double longitude, String name, String subname, String remark, int style, float rotation, float elevation, boolean active, boolean isNavWaypoint) {
        this.bounds = new Rect();
        this.scale = 1;
        this.rotation = 0F;
        this.owner = owner;
        this.elevation = elevation;
        this.guid = guid;
        this.created = created;
        this.modified = modified;
        this.position = Vec2.of(longitude, latitude);
        this.name = name;
        this.style = style;
        this.subname = subname;
        this.remark = remark;
        this.rotation = rotation;
        this.active = active;
        this.navWaypoint = isNavWaypoint;
        this.highlighted = false;
        this.attached = false;
        this.routePoint = null;
        this.attributes = new ArrayList<>();
        this.symbol = null;
    }

    public float getElevation() {
        return elevation;
    }

    public float getScale() {
        return scale;
    }

    public UUID getGuid() {
        return guid;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isNavWaypoint() {
        return navWaypoint;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isActive() {
        return active;
    }

    public double getLatitude() {
        return position.y;
    }

    public String getRemark() {
        return remark;
    }

    public double getLongitude() {
        return position.x;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getName() {
        // A null name reads as an empty string; getSubname does the same.
        return (name == null) ? "" : name;
    }

    public Waypoint getRoutePoint() {
        return routePoint;
    }

    public int getStyle() {
        return style;
    }
    public void exportMicrodegrees(GeoPoint geoPoint) {
        // Radians times 57.29577951308232 give degrees, times 1e6 give microdegrees, truncated
        // toward zero: 0.5 rad gives 28647889.
        geoPoint.setCoordsE6((int) (position.y * 57.29577951308232 * 1e6), (int) (position.x * 57.29577951308232 * 1e6));
    }

    public String getSubname() {
        return (subname == null) ? "" : subname;
    }

    public Date getCreated() {
        return created;
    }

    public Date getModified() {
        return modified;
    }

    public WaypointSymbol getSymbol() {
        return symbol;
    }

    public float getRotation() {
        return rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setHighlighted(boolean value) {
        this.highlighted = value;
    }

    /**
     * Attaching clears the owner's navigation and makes this the owner's last waypoint; detaching
     * clears that link and the route point. Either way the waypoint is then passed to the owner's
     * saveWaypoint.
     */
    public void setAttached(boolean attached) {
        if (attached) {
            owner.clearNavigation();
            owner.setLastWaypoint(this);
            this.attached = true;
        } else {
            owner.setLastWaypoint(null);
            routePoint = null;
            this.attached = false;
        }
        owner.saveWaypoint(this);
    }

    public void setBounds(Rect r) {
        // Copies r's edges into the existing Rect; r itself is not kept.
        this.bounds.set(r);
    }

    public void setName(String name) {
        this.name = name;
        this.modified = new Date();
    }
    /**
     * Also passes the route point, which may be null, to the owner's setTrackedRoute.
     */
    public void setRoutePoint(Waypoint routePoint) {
        this.routePoint = routePoint;
        owner.setTrackedRoute(routePoint);
    }
    public void setPosition(double latitude, double longitude) {
        position.y = latitude;
        position.x = longitude;
        this.modified = new Date();
        // A linked route point is moved to the same coordinates.
        if (routePoint != null) {
            routePoint.setPosition(latitude, longitude);
        }
    }

    public void setSubname(String subname) {
        this.subname = subname;
        this.modified = new Date();
    }

    /**
     * Bounds put the symbol's anchor at the origin: anchor (8,16) with a 16 by 16 drawable gives
     * left -8, top -16, right 8, bottom 0.
     */
    public void setSymbol(WaypointSymbol waypointSymbol) {
        this.symbol = waypointSymbol;
        int anchorX = (int) this.symbol.getAnchorX();
        int anchorY = (int) this.symbol.getAnchorY();
        this.bounds.set(-anchorX, -anchorY, -anchorX + this.symbol.getWidth(), -anchorY + this.symbol.getHeight());

    }
    /**
     * Attributes are appended, so a repeated key adds a second entry.
     */
    public void addAttribute(String name, String value) {
        WaypointAttribute wpa = new WaypointAttribute();
        wpa.setKey(name);
        wpa.setValue(value);
        this.attributes.add(wpa);
    }
}
