/*
 * Represents one map label: its one or two text lines, a zoom pair, an anchor slot around the
 * labelled object's bounds, a priority state and the screen rectangles computed for it. Each of
 * the three constructors fixes the kind in type and sets exactly one owner reference, so the other
 * two stay null. Equality and hashing use only the owner's identity, plus the distance for type 2.
 * The inner Quad keeps the four corners of hitBounds, rotated about a point, so two labels can be
 * tested for overlap as polygons.
 */
package com.seltefen.map.overlay;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.seltefen.util.Edge;
import com.seltefen.util.GeometryUtils;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.NavigationMark;
import com.seltefen.waypoint.Waypoint2;

public class Label {

    final Waypoint2 segment;
    final Fairway route;
    final NavigationMark feature;

    /**
     * Four-corner polygon, held as the start points of four Edge objects, used as the label's
     * outline for overlap tests.
     */
    public class Quad {
        private Edge[] corners;
        private Matrix matrix;
        private float[] coordinates;
        private boolean dirty;

        /**
         * Each Edge gets its own Point, because setCorner and rotate change these points in place
         * instead of replacing them.
         */
        public Quad() {
            matrix = new Matrix();
            coordinates = new float[8];
            corners = new Edge[4];
            for (int i=0; i<4; i++) {
                corners[i] = new Edge();
                corners[i].start = new Point();
            }
            dirty = false;
        }

        public Edge[] getCorners() {
            return corners;
        }

        public void setCorner(int index, int x, int y) {
            corners[index].start.set(x, y);
            dirty = false;
        }

        /**
         * Relies on updateOutline having run GeometryUtils.computeEdges on both quads' corners
         * after their last change.
         */
        public boolean overlaps(Quad other) {
            return GeometryUtils.polygonsIntersect(corners, 4, other.corners, 4);
        }

        /**
         * Copies the corners into the flat array as x,y pairs, rotates them about center with an
         * Android Matrix, then writes them back cast to int, which truncates toward zero. For
         * example, with rotation 90 about (0,0), corner (10,0) maps to (0,10).
         */
        public void rotate(float rotation, Point center) {

            coordinates[0] = corners[0].start.x;
            coordinates[1] = corners[0].start.y;

            coordinates[2] = corners[1].start.x;
            coordinates[3] = corners[1].start.y;

            coordinates[4] = corners[2].start.x;
            coordinates[5] = corners[2].start.y;

            coordinates[6] = corners[3].start.x;
            coordinates[7] = corners[3].start.y;

            matrix.reset();
            matrix.postRotate(rotation, center.x, center.y);
            matrix.mapPoints(coordinates);

            corners[0].start.x = (int) coordinates[0];
            corners[0].start.y = (int) coordinates[1];

            corners[1].start.x = (int) coordinates[2];
            corners[1].start.y = (int) coordinates[3];

            corners[2].start.x = (int) coordinates[4];
            corners[2].start.y = (int) coordinates[5];

            corners[3].start.x = (int) coordinates[6];
            corners[3].start.y = (int) coordinates[7];

            dirty = false;

        }

    }

    int type; // 0 = feature, 1 = segment, 2 = route distance

    /**
     * Priority used by LabelManager for sorting and collision: 0 means hidden, and a higher value
     * displaces a lower one.
     */
    int state;
    /**
     * Starting slot; LabelManager restores anchor to this value when it refreshes or hides the
     * label.
     */
    int defaultAnchor;
    int anchor;

    Quad outline;

    String text;
    String secondText;
    float minZoom;
    float maxZoom;
    Rect bounds;
    Rect textBounds;
    Rect secondTextBounds;
    Rect hitBounds;

    /**
     * Used as km in the route-label constructor; the text shows it divided by 1000 with integer
     * division, so 12500 gives "km 12".
     */
    int distanceMeters;
    float primaryTextSize;
    float secondaryTextSize;

    Label(int anchor, Fairway route, int km, float zoom, Rect bounds) {
        this.anchor = anchor;
        this.defaultAnchor = anchor;
        this.minZoom = zoom;
        this.primaryTextSize = 0;
        this.maxZoom = zoom;
        this.primaryTextSize = 0;
        this.state = 1;
        this.text = "km " + String.valueOf(km / 1000);
        this.secondText = "";
        this.type = 2;
        this.bounds = new Rect(bounds);
        this.outline = new Quad();
        this.textBounds = new Rect();
        this.secondTextBounds = new Rect();
        this.hitBounds = new Rect();
        this.route = route;
        this.distanceMeters = km;
        this.feature = null;
        this.segment = null;
    }

    Label(int anchor, String text, String secondText, float zoom, Rect bounds, NavigationMark feature) {
        this.anchor = anchor;
        this.defaultAnchor = anchor;
        this.minZoom = zoom;
        this.primaryTextSize = 0;
        this.maxZoom = zoom;
        this.primaryTextSize = 0;
        this.state = 1;
        this.text = text;
        this.secondText = secondText;
        this.type = 0;
        this.bounds = new Rect(bounds);
        this.outline = new Quad();
        this.textBounds = new Rect();
        this.secondTextBounds = new Rect();
        this.hitBounds = new Rect();
        this.route = null;
        this.distanceMeters = 0;
        this.feature = feature;
        this.segment = null;
    }

    /**
     * Segment labels get state 2 when the segment's rotation is 10 or more, otherwise 1. minZoom
     * and maxZoom hold the two caller-supplied zooms, and layoutLabel reads them as switches for
     * the first and second line.
     */
    Label(int anchor, String text, String secondText, float minZoom, float maxZoom, Rect bounds, Waypoint2 segment) {

        this.anchor = anchor;
        this.defaultAnchor = anchor;
        this.minZoom = minZoom;
        this.primaryTextSize = 0;
        this.maxZoom = maxZoom;
        this.primaryTextSize = 0;
        this.state = segment.getRotation() >= 10 ? 2 : 1;
        this.text = text;
        this.secondText = secondText;
        this.type = 1;
        this.bounds = new Rect(bounds);
        this.outline = new Quad();
        this.textBounds = new Rect();
        this.secondTextBounds = new Rect();
        this.hitBounds = new Rect();
        this.route = null;
        this.distanceMeters = 0;
        this.feature = null;
        this.segment = segment;

    }

    /**
     * Type-specific identity: two labels are equal when they share the type and the same owner
     * object, and for type 2 also the same distance, regardless of their text or position.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof Label)) return false;

        Label label = (Label) o;

        if (type != label.type) return false;
        if (type == 2) {
            return route == label.route && distanceMeters == label.distanceMeters;
        }
        else if (type == 0) {
            return feature == label.feature;
        }
        else if (type == 1) {
            return segment == label.segment;
        }

        return false;

    }

    /**
     * Uses the same fields as equals, with identity hashes, so equal labels hash alike.
     */
    @Override
    public int hashCode() {
        if (type == 2) {
            return 31 * System.identityHashCode(route) + distanceMeters;
        }
        else if (type == 0) {
            return System.identityHashCode(feature);
        }
        else if (type == 1) {
            return System.identityHashCode(segment);
        }
        return type;
    }

    /**
     * Corners go clockwise from the top-left of hitBounds; no rotation is applied when orientation
     * is 0.
     */
    public void updateOutline(float orientation, Point cp) {

        outline.setCorner(0, hitBounds.left, hitBounds.top);
        outline.setCorner(1, hitBounds.right, hitBounds.top);
        outline.setCorner(2, hitBounds.right, hitBounds.bottom);
        outline.setCorner(3, hitBounds.left, hitBounds.bottom);

        if (orientation != 0) {
            outline.rotate(orientation, cp);
        }

        // Compute the edges of the label outline
        GeometryUtils.computeEdges(outline.corners, 4);

    }

    @Override
    public String toString() {
        return text;
    }

}
