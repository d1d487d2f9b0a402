/*
 * Tracks a vessel along a Route one waypoint at a time and derives navigation readouts from each
 * GPS fix. setPoint picks the current waypoint and its successor, update decides from distance or
 * passing angle whether to advance, and recalculate fills course, cross-track, distance, remaining
 * and time values, each paired with a has-flag. Positions are handled in a local frame built at
 * the fix: the inverse of the frame matrix takes ECEF points into it with the fix at the origin.
 * requestRoute starts a background RoutePlanTask, and changes are posted to the handler as message
 * 130 carrying the route.
 */
package com.seltefen.waypoint;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.route.Chart;
import com.seltefen.route.Cursor2;
import com.seltefen.route.Leg;
import com.seltefen.route.NodeLabel;
import com.seltefen.route.PlannedLeg;
import com.seltefen.route.RoutePlanTask;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.util.AffineMatrix;
import com.seltefen.util.GeodeticCoordHeight;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.MatrixOps;
import com.seltefen.util.Vec2f;
import com.seltefen.util.Vec3;
import com.seltefen.util.Vec3f;
import com.seltefen.doc.values.BooleanValue;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.WaterwayNetwork;

public class RouteNavigator {

    /*
     *
     * Holds the data related to the current route's leg
     *
     */

    private final WaypointManager host;

    /**
     * Each readout has a has-flag; while the flag is false the value holds -9999, set by the
     * constructor and by recalculate.
     */
    private boolean hasCourse;
    private float courseOffset;
    private boolean hasCrossTrack;
    private float crossTrack;
    private float crossTrackRate;
    /**
     * Scale for crossTrack: the constructor's threshold on the leg path, 60 on the straight-line
     * path; recalculate does not reset it.
     */
    private float maxCrossTrack;
    private boolean hasTarget;
    private float courseAngle;
    private LatLong targetPosition;
    private boolean hasDistance;
    private float distanceAhead;
    private boolean hasHeading;
    private float attitude;
    private Leg vessel;
    /**
     * True while nextPoint is a placeholder made by setPoint at the fix position because the
     * current waypoint has no successor.
     */
    private boolean nextPending;
    private Handler handler;
    private RoutePlanTask loader;
    private Cursor2 navState;
    private Route route;
    private Waypoint currentPoint;
    private Waypoint nextPoint;
    private long lastUpdate;
    private long startTime;
    private double speedThreshold;
    /**
     * Copied into maxCrossTrack by recalculate when the current waypoint has a planned leg.
     */
    private float threshold;
    private boolean hasRemaining;
    private float remaining;
    private boolean hasTime;
    /**
     * Absolute time in milliseconds: either lastUpdate plus timeToNext or the planned anchor time.
     */
    private long timeToPoint;
    /**
     * Milliseconds until the current waypoint is reached.
     */
    private float timeToNext;
    private boolean hasTimeToNext;
    private float speedOverGround;
    private boolean hasSpeed;
    private float lastCourse;
    private float galactic;
    /**
     * Time of the last reset or requestRoute; update posts message 130 once lastUpdate is more
     * than 30000 ms past it.
     */
    private long lastNotify;
    /**
     * Bearing from the fix to the current waypoint when setPoint chose it, normalized by
     * positiveAngle; update uses it only while headingValid is set.
     */
    private float heading;
    private boolean headingValid;
    /**
     * Scratch objects reused by setPoint and update so each fix does not allocate new ones.
     */
    private Vec3f point;
    private GeodeticCoordHeight rawPosition;
    private AffineMatrix localVector;
    private AffineMatrix localOffset;
    private Vec3 localPoint;
    private LatLong trackPosition;



    /**
     * All readouts start unset, then setPoint makes start the current waypoint with forceCourse
     * true so its bearing counts as a valid heading; with a null fix setPoint returns early and
     * currentPoint stays null.
     */
    public RouteNavigator(WaypointManager host, GpsFix fix, RoutePlanTask loader, Leg vessel, Waypoint start, double speedThreshold, long startTime, float threshold, Handler handler) {
        this.point = new Vec3f();
        this.rawPosition = new GeodeticCoordHeight();
        this.localVector = new AffineMatrix();
        this.localOffset = new AffineMatrix();
        this.localPoint = new Vec3();
        this.trackPosition = new LatLong();
        this.currentPoint = null;
        this.nextPoint = null;
        this.nextPending = false;
        this.navState = new Cursor2();
        this.vessel = vessel;
        hasCourse = false;
        courseOffset = -9999f;
        hasTarget = false;
        courseAngle = -9999f;
        lastCourse = courseAngle;
        targetPosition = new LatLong(-9999, -9999);
        hasDistance = false;
        distanceAhead = -9999f;
        hasHeading = false;
        attitude = -9999f;
        this.speedThreshold = speedThreshold;
        hasRemaining = false;
        remaining = -9999f;
        hasTime = false;
        timeToPoint = -9999;
        this.handler = handler;
        this.host = host;
        this.loader = loader;
        // All later index lookups of waypoints use this route.
        this.route = start.getRoute();
        lastUpdate = System.currentTimeMillis();
        lastNotify = 0;
        this.startTime = startTime;
        hasTimeToNext = false;
        timeToNext = -9999f;
        headingValid = false;
        speedOverGround = -9999f;
        galactic = 0.0f;
        hasSpeed = false;
        this.threshold = threshold;
        hasCrossTrack = false;
        crossTrack = -9999f;
        maxCrossTrack = -9999f;
        crossTrackRate = -9999f;
        setPoint(fix, start, true);
    }
    /**
     * Samples the route's duration curve at the current navState with argument 100, maps the
     * sample into the local frame through transform and keeps its x and y; recalculate catches an
     * IllegalStateException from this call.
     */
    private void updateGeometry(Vec2f dest, AffineMatrix transform) {
        Vec3 v = route.getDuration().sampleAt(navState, 100);
        MatrixOps.transformPointFloat(point, v, transform);
        dest.set(point.x, point.y);
    }

    /**
     * Returns the signed distance from the origin, which is the fix, to the line through
     * tangentStart and tangentEnd; foot is handed to distanceToLine and recalculate later reads it
     * for attitude. The sign is the negated orientation of the two points and the origin, so it
     * flips with the side of the line the vessel is on.
     */
    private float computeTurnAngle(FloatValue foot, Vec2f tangentStart, Vec2f tangentEnd, float approachAngle) {
        float result;
        // Points closer than 0.01 (squared distance under 1e-4) give no usable line, so a line of
        // length 2 is built through their midpoint along approachAngle, e.g. midpoint (5,0) and
        // angle 0 give ends (4,0) and (6,0).
        if (GeometryUtils.distanceSquared(tangentStart, tangentEnd) < 1.0e-4f) {
            Vec2f normal;
            normal = new Vec2f((float) Math.cos(approachAngle), (float) Math.sin(approachAngle));
            Vec2f half = new Vec2f();
            half.setToSum(tangentStart, tangentEnd);
            half.scale(0.5f);
            Vec2f lower = new Vec2f();
            lower.setToDifference(half, normal);
            Vec2f upper = new Vec2f();
            upper.setToSum(half, normal);
            result = GeometryUtils.distanceToLine(lower, upper, Vec2f.zero(), foot);
        } else {
            result = GeometryUtils.distanceToLine(tangentStart, tangentEnd, Vec2f.zero(), foot);
        }
        float winding = -GeometryUtils.orientation(tangentStart, tangentEnd, Vec2f.zero());
        return winding * result;
    }

    public Waypoint getCurrentPoint() {
        return currentPoint;
    }
    public Waypoint getNextPoint() {
        return nextPoint;
    }

    public Cursor2 getNavState() {
        return this.navState;
    }

    /**
     * Each fill method writes the value even when it is unknown (-9999) and returns its has-flag,
     * so callers must check the result before using the value.
     */
    public boolean fillCourse(FloatValue value) {
        value.setValue(courseOffset);
        return hasCourse;
    }

    /**
     * Fills courseAngle, the bearing to the target in the local frame, and reports hasTarget.
     */
    public boolean fillHeading(FloatValue value) {
        value.setValue(courseAngle);
        return hasTarget;
    }

    public boolean fillDistance(FloatValue value) {
        value.setValue(distanceAhead);
        return hasDistance;
    }

    /**
     * Returns the value without its flag; -9999 means unknown.
     */
    public float getRemaining() {
        return remaining;
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Starts a background replan from the fix, then recalculates the readouts at once from the
     * existing data; the plan result comes back through the handler given to RoutePlanTask.
     */
    public void requestRoute(GpsFix fix) {
        // re-route ourselves
        trackPosition.copyFrom(fix.getPosition());
        Fairway fw = null;
        double projPos = 0.0;
        WaterwayNetwork wwn;
        // A target fairway is looked up only when the current waypoint is active and its next
        // waypoint is absent or active; otherwise fw stays null and projPos 0.
        if (currentPoint.isActive()) {
            if ((currentPoint.getNext() != null) && (!currentPoint.getNext().isActive())) {
                // no fairway lookup while the next point is inactive
            } else {
                // ready to attempt a route recalc
                wwn = WaterwayNetwork.getInstance();
                if (wwn != null) {
                    WaterwayNetwork.NearestHit hit = wwn.findNearest(trackPosition);
                    fw = hit.reach;
                    projPos = hit.position;
                    int filt = route.getMode();
                    int rflags = RegionFlags.regionBit(fw.getStyle());
                    // The fairway is dropped when its style's region bit is not in the route mode
                    // mask, e.g. mode 0b0101 with region bit 0b0010 gives 0.
                    if ((filt & rflags) == 0) {
                        fw = null;
                        projPos = 0.0;
                    }
                }
            }
        }
        // The hit position goes in the bearing slot, the fix course, bearing and speed plus 0 fill
        // the four window floats, and galactic becomes the request speed.
        NavigationRequest nr = new NavigationRequest(trackPosition, fw, projPos, lastUpdate, fix.getCourse(), fix.getBearing(), fix.getSpeed(), 0.0f, this.galactic);
        this.loader = new RoutePlanTask(WaterwayNetwork.getInstance(), handler, vessel, route, nextPoint, currentPoint, nr);
        // executeOnExecutor exists only from API level 11; there the serial executor runs plan
        // tasks one after another.
        if (Build.VERSION.SDK_INT < 11) {
            this.loader.execute(new Void[0]);
        } else {
            this.loader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }
        // Restarts the 30000 ms window checked by update.
        this.lastNotify = this.lastUpdate;
        recalculate(fix);

    }
    /**
     * Same test as hasValidLeg, but also returns the edge so recalculate can project onto it;
     * hasLeg is false when the waypoint has no route data or its edge is null, empty or has no
     * points.
     */
    private Chart resolveLeg(Waypoint currentPoint, BooleanValue hasLeg) {
        NodeLabel n = currentPoint.getRouteData();
        if (n == null) {
            hasLeg.setValue(false);
            return null;
        }
        Chart ed = n.getToEdge();
        hasLeg.setValue((ed != null) && (!ed.isEmpty()) && (ed.getPointCount() > 0));
        return ed;
    }
    /**
     * Lets update choose distance-based arrival over the passing-angle test.
     */
    private boolean hasValidLeg(Waypoint pt) {
        NodeLabel n = pt.getRouteData();
        if (n == null)
            return false;
        Chart ed = n.getToEdge();
        return ((ed != null) && (!ed.isEmpty()) && (ed.getPointCount() > 0));
    }

    /**
     * Recomputes the readouts and restarts the notification window without changing the current
     * waypoint.
     */
    public void reset(GpsFix fix) {
        this.lastNotify = this.lastUpdate;
        recalculate(fix);
    }
    /**
     * Moves to the waypoint after the current one by route index and returns false when the
     * current one is last, e.g. index 4 in a five-waypoint route. The new point is set with
     * forceCourse false, so update falls back to leg bearings.
     */
    private boolean advance(GpsFix fix) {
        int i = currentPoint.indexInRoute();
        if (i + 1 >= route.getWaypointCount())
            return false;
        Waypoint next = route.getWaypoint(i + 1);
        WaypointManager.resetNavigationFlag();
        setPoint(fix, next, false);
        return true;
    }
    /**
     * Does nothing for a null fix. The change test passes when w differs from currentPoint, when
     * w's successor differs from nextPoint, or when w has no successor and no placeholder exists
     * yet; repeating a call with the same w and successor does nothing.
     */
    public void setPoint(GpsFix fix, Waypoint w, boolean forceCourse) {
        if (fix == null)
            return;
        Waypoint next = w.getNext();
        if (((next != null) ? (this.nextPoint != next) : !this.nextPending) || (this.currentPoint != w)) {
            this.currentPoint = w;
            if (this.nextPending) this.nextPending = false;
            this.nextPoint = next;

            this.rawPosition.set(fix.getLatitude(), fix.getLongitude(), 0);
            GeodeticCalibration.buildMatrix(this.localVector, this.rawPosition);
            MatrixOps.invert(this.localOffset, this.localVector);
            GeodeticCalibration.latLonToEcef(this.currentPoint.getPosition(), this.localPoint);
            MatrixOps.transformPoint(this.localPoint, this.localPoint, this.localOffset);
            // Bearing from the fix to the waypoint as atan2 of its local y and x; it counts as
            // valid only when forceCourse is set.
            this.heading = (float) GeometryUtils.positiveAngle(Math.atan2(this.localPoint.y, this.localPoint.x));
            this.headingValid = forceCourse;
            // A last waypoint gets a placeholder successor at the fix position, so nextPoint is
            // non-null after a change; nextPending marks it for replacement.
            if (this.nextPoint == null) {
                this.nextPoint = new Waypoint(null, fix.getLatitude(), fix.getLongitude(), "", null, 0.0);
                this.nextPending = true;
            }

            if (this.handler != null) {
                Message m = Message.obtain();
                m.what = 130;
                m.obj = this.route;
                this.handler.sendMessage(m);
            }
        }
    }
    /**
     * Returns true only when the current waypoint was reached or passed and advance failed because
     * it was the last one; otherwise it may advance and return false.
     */
    public boolean update(GpsFix fix) {
        this.lastUpdate = System.currentTimeMillis();
        // lastNotify is not moved here, so past 30000 ms every update posts message 130 until
        // reset or requestRoute sets lastNotify again.
        if ((this.lastUpdate - this.lastNotify > 30000) && (this.handler != null)) {
            Message m = Message.obtain();
            m.what = 130;
            m.obj = this.route;
            this.handler.sendMessage(m);
        }
        boolean needsNext = false;
        Waypoint current = this.currentPoint;
        this.rawPosition.set(fix.getLatitude(), fix.getLongitude(), 0);
        GeodeticCalibration.buildMatrix(this.localVector, this.rawPosition);
        MatrixOps.invert(this.localOffset, this.localVector);
        GeodeticCalibration.latLonToEcef(current.getPosition(), this.localPoint);
        MatrixOps.transformPoint(this.localPoint, this.localPoint, this.localOffset);
        // Straight distance from the fix at the origin to the current waypoint.
        float distToWpt = (float) GeometryUtils.length(this.localPoint);
        if (hasValidLeg(current)) {
            // Arrival radius is √2 times the cross-track distance with a floor of 7.071068, e.g.
            // crossTrack 10 gives 14.14 and crossTrack 3 gives the floor; before any cross-track
            // is known the floor alone is used.
            float threshSq = this.hasCrossTrack ? Math.max(Math.abs(1.4142135F * this.crossTrack), 7.071068F) : 7.071068F;
            if (distToWpt < threshSq) {
                needsNext = !advance(fix);
            }
        } else if ((this.host.isAutoSave()) && (this.route.getWaypointCount() > 0)) {
            Waypoint prev = current.getPrev();
            // courseAngle is the bearing to the target from the last recalculate.
            double course = GeometryUtils.positiveAngle(this.courseAngle);
            double heading = 0.0D;
            if (this.headingValid) {
                heading = this.heading;
            }
            // With more than one waypoint, the reference is the mean of the current heading (or
            // the current leg bearing) and the previous leg bearing.
            if (this.route.getWaypointCount() != 1) {
                heading = (this.headingValid) ? heading : GeometryUtils.positiveAngle(current.getLegBearing());
                double leftTrend = (prev != null) ? GeometryUtils.positiveAngle(prev.getLegBearing()) : heading;
                double angle = (heading+leftTrend)/2;
                // The plain mean of angles on opposite sides of the 0/2π seam points backwards, so
                // it is turned by π: 0.1 and 6.2 average to 3.15, differ by 6.1, and become about
                // 0.008.
                if (Math.abs(leftTrend-heading)>Math.PI)
                    angle = GeometryUtils.positiveAngle(angle-Math.PI);
                heading = angle;
            }
            double diff = Math.abs(course - heading);
            // Both clauses test that the wrapped difference exceeds π/2, so the target lies more
            // than 90 degrees off the reference, e.g. course 0.2 against 2.0 gives 1.8 and
            // advances.
            if (((diff <= Math.PI) && (diff > Math.PI / 2)) || ((diff > Math.PI) && (2 * Math.PI - diff > Math.PI / 2))) {
                needsNext = !advance(fix);
                // Cleared so the next waypoint's passing test uses leg bearings instead of the old
                // bearing.
                this.headingValid = false;
            }
        }
        return needsNext;
    }

    /**
     * Clears the readouts, then fills them from one of two paths: projection onto the planned leg
     * edge when the current waypoint has one, or straight-line geometry between the fix, the
     * current waypoint and the next point otherwise.
     */
    public void recalculate(GpsFix fix) {
        this.navState.reset();
        this.courseOffset = -9999f;
        this.hasCourse = false;
        this.courseAngle = -9999f;
        this.targetPosition.set(-9999, -9999);
        this.hasTarget = false;
        this.distanceAhead = -9999f;
        this.hasDistance = false;
        this.attitude = -9999f;
        this.hasHeading = false;
        this.remaining = -9999f;
        this.hasRemaining = false;
        this.timeToPoint = -9999;
        this.hasTime = false;
        this.timeToNext = -9999f;
        this.hasTimeToNext = false;
        this.speedOverGround = -9999f;
        this.hasSpeed = false;
        this.crossTrack = -9999f;
        this.hasCrossTrack = false;
        this.crossTrackRate = -9999f;

        // An empty route leaves all readouts unset.
        if (this.route.getWaypointCount()==0) return;

        BooleanValue hasLeg = new BooleanValue(false);
        Chart edge = resolveLeg(this.currentPoint, hasLeg);
        if (hasLeg.getValue() && (fix != null)) {
            LatLong position = new LatLong(fix.getPosition());
            // Projection fills navState with the leg ends, progress along the edge and course used
            // below.
            edge.project(this.navState, position);
            GeodeticCoordHeight xyz = new GeodeticCoordHeight(position.latitude, position.longitude, 0);
            AffineMatrix vct = new AffineMatrix();
            AffineMatrix offset = new AffineMatrix();
            GeodeticCalibration.buildMatrix(vct, xyz);
            MatrixOps.invert(offset, vct);

            Vec3f a = new Vec3f();
            Vec3f b = new Vec3f();
            MatrixOps.transformPointFloat(a, this.navState.legStart.getPath(), offset);
            MatrixOps.transformPointFloat(b, this.navState.legEnd.getPath(), offset);

            FloatValue foot = new FloatValue();
            this.crossTrack = computeTurnAngle(foot, a.toVec2(), b.toVec2(), this.navState.legStart.getDirection());
            this.maxCrossTrack = this.threshold;
            // The rate is crossTrack over half the threshold, e.g. threshold 40 and crossTrack 10
            // give 0.5.
            this.crossTrackRate = this.crossTrack / (this.maxCrossTrack / 2.0F);
            this.hasCrossTrack = true;

            this.distanceAhead = (float) this.navState.progress.distance;
            this.hasDistance = true;
            // Remaining is the best leg's anchor distance minus progress, e.g. 1200 − 300 = 900.
            this.remaining = ((float) edge.getBestLeg().getAnchor().distance - this.distanceAhead);
            this.hasRemaining = true;
            this.timeToPoint = this.navState.progress.time;
            this.hasTime = true;
            this.courseOffset = this.navState.course;
            this.hasCourse = true;
            Vec2f point = new Vec2f();
            try {
                updateGeometry(point, offset);
            } catch (IllegalStateException e) {
                return;
            }
            this.courseAngle = (float) Math.atan2(point.y, point.x);
            this.lastCourse = this.courseAngle;
            this.hasTarget = true;

            // The leg path leaves attitude, speedOverGround, timeToNext and targetPosition unset.
            return;
        }

        // A missing fix stops here, leaving the readouts unset.
        if (fix == null)
            return;

        Waypoint next = this.nextPoint;
        Waypoint current = this.currentPoint;
        GeodeticCoordHeight xyz = new GeodeticCoordHeight(fix.getLatitude(), fix.getLongitude(), 0);
        AffineMatrix vct = new AffineMatrix();
        AffineMatrix offset = new AffineMatrix();
        GeodeticCalibration.buildMatrix(vct, xyz);
        MatrixOps.invert(offset, vct);

        Vec3f a = new Vec3f();
        Vec3f b = new Vec3f();
        // a is the next point and b the current waypoint, both in the frame centred on the fix.
        Vec3 loc = GeodeticCalibration.latLonToEcef(next.getPosition());
        MatrixOps.transformPointFloat(a, loc, offset);
        GeodeticCalibration.latLonToEcef(this.currentPoint.getPosition(), loc);
        MatrixOps.transformPointFloat(b, loc, offset);

        // Straight distance from the fix to the current waypoint.
        this.remaining = GeometryUtils.length(b);
        this.hasRemaining = true;

        PlannedLeg wedge = null;
        NodeLabel n = current.getRouteData();
        if (n != null) {
            wedge = n.getBestIn();
            if (wedge != null) {
                // Distance covered along the route is the planned incoming leg's anchor distance
                // minus what remains.
                this.distanceAhead = (float) (wedge.getAnchor().distance - this.remaining);
                this.hasDistance = true;
            }
        }

        float speed = fix.getSpeed();
        // Speed is projected onto the unit direction to the waypoint, so speed 3 at 60 degrees off
        // gives 1.5; speeds up to 0.01 count as zero.
        if (speed > 0.01f) {
            Vec2f dir = new Vec2f();
            GeometryUtils.normalize(dir, b.toVec2());
            float sinC = (float) Math.sin(fix.getCourse());
            float cosC = (float) Math.cos(fix.getCourse());
            this.speedOverGround = speed * (dir.x * cosC + dir.y * sinC);
        } else
            this.speedOverGround = 0.0f;
        this.hasSpeed = true;
        // Below 0.25 toward the waypoint, the arrival time falls back to the planned anchor time
        // when a planned incoming leg exists.
        if (this.speedOverGround >= 0.25D) {
            // E.g. remaining 500 and speedOverGround 2.5 give 200 s, kept as 200000 ms, which is
            // also added to lastUpdate for timeToPoint.
            this.timeToNext = (this.remaining / this.speedOverGround) * 1000.0f;
            this.hasTimeToNext = true;
            this.timeToPoint = (this.lastUpdate + (long) this.timeToNext);
            this.hasTime = true;
        } else if (wedge != null) {
            this.timeToPoint = wedge.getAnchor().time;
            this.hasTime = true;
            this.timeToNext = Math.max(0.0F, this.timeToPoint - this.lastUpdate);
            this.hasTimeToNext = true;
        }

        Vec2f point = b.toVec2();

        float length = GeometryUtils.distance(a, b);

        // Course and cross-track need a line between the two points, so they stay unset when the
        // points are within 0.01.
        if (length > 0.01f) {
            Vec2f dir = new Vec2f(b.x - a.x, b.y - a.y);
            // Direction of the segment from a, the next point, to b, the current waypoint.
            this.courseOffset = (float) Math.atan2(dir.y, dir.x);
            this.hasCourse = true;
            FloatValue foot = new FloatValue();
            this.crossTrack = computeTurnAngle(foot, a.toVec2(), b.toVec2(), this.courseOffset);
            this.hasCrossTrack = true;
            // On this path the cross-track scale is fixed: the rate is crossTrack over 30 against
            // a maximum of 60.
            this.crossTrackRate = (this.crossTrack / 30.0f);
            this.maxCrossTrack = 60.0f;
            this.attitude = (length * foot.getValue());
            this.hasHeading = true;
        }

        // Bearing from the fix to the current waypoint in the local frame.
        this.courseAngle = (float) Math.atan2(point.y, point.x);
        this.hasTarget = true;

        // The waypoint's local x and y at zero height are mapped back through vct and converted,
        // giving targetPosition on the fix's local plane.
        Vec3 vd = new Vec3(point.x, point.y, 0.0);
        MatrixOps.transformPoint(vd, vd, vct);

        GeodeticCalibration.ecefToLatLon(vd, this.targetPosition);
    }

}
