/*
 * Draws one AIS target on an osmdroid map canvas: a heading triangle, an optional hull outline
 * scaled to the map, a dashed ten-minute predicted track, a CPA line and a text label. draw is the
 * only public entry. It estimates the present position by moving the last report along the course
 * for the time elapsed since its timestamp, projects that to pixels, and calls the private drawing
 * methods in a fixed order. Angles arrive in radians and are turned into degrees for
 * computeDestination, and speeds are in metres per second. Points, paths and coordinate arrays are
 * fields reused by every call, so each draw overwrites the geometry of the one before.
 */
package com.seltefen.stais;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.seltefen.map.view.MapView;
import com.seltefen.map.overlay.AisTargetLayer;
import com.seltefen.stnmea.AisTarget;
import com.seltefen.stnmea.TrackStyle;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.UnitConverter;

import org.osmdroid.views.safecanvas.SafeTranslatedPath;

public class TargetRenderer  {

    /**
     * Symbol size in dp; the triangle reaches twice this to its tip and once to its base, and the
     * label sits 1.5 times this below the target.
     */
    private int symbolSize = 10;
    private final Point screenPosition = new Point();
    /**
     * Ten doubles holding the five hull vertices as x,y pairs, all overwritten on every hull draw.
     */
    private double[] hullCoords =  null;
    /**
     * Dash pattern of 10 on and 10 off, set on the paint only while the predicted track is
     * stroked.
     */
    private org.osmdroid.views.safecanvas.SafeDashPathEffect dashEffect;

    private final AisTarget target;
    private final Point predictedPoint = new Point();
    private final Point tempPoint = new Point();
    private final Rect labelBounds = new Rect();
    private final org.osmdroid.util.GeoPoint extrapolatedPoint = new org.osmdroid.util.GeoPoint(0, 0);

    private SafeTranslatedPath path;
    /**
     * Seven points: slot 0 is the reported position, slots 1 to 5 are the predicted track, and
     * slot 6 is the CPA end point when a track was drawn.
     */
    private final org.osmdroid.util.GeoPoint[] pathPoints;
    private final org.osmdroid.views.safecanvas.SafePaint paint;
    private final org.osmdroid.views.safecanvas.SafePaint textPaint;
    /**
     * The six projected track points as x,y pairs.
     */
    private double[] vertexCoords = new double[6 * 2];
    private Point leftPoint;

    private AisTargetLayer chartLayer;
    private Point rightPoint;
    private Point tipPoint;
    /**
     * Output of computeDestination, shared by the extrapolation step and the CPA line.
     */
    private final org.osmdroid.util.GeoPoint rotatedPoint = new org.osmdroid.util.GeoPoint(0, 0);

    public TargetRenderer(AisTargetLayer chartLayer, AisTarget target, org.osmdroid.views.safecanvas.SafePaint paint, org.osmdroid.views.safecanvas.SafePaint textPaint) {
        this.chartLayer = chartLayer;
        this.target = target;
        this.paint = paint;
        this.textPaint = textPaint;

        hullCoords = new double[10];
        path = new SafeTranslatedPath();

        dashEffect = new org.osmdroid.views.safecanvas.SafeDashPathEffect(new float[] { 10, 10 }, 0f, 1f);

        pathPoints = new org.osmdroid.util.GeoPoint[7];
        for (int i = 0; i < 7; i++) {
            pathPoints[i] = new org.osmdroid.util.GeoPoint(0, 0);
        }

        leftPoint = new Point();
        rightPoint = new Point();
        tipPoint = new Point();
    }


    /*
    * Draw the symbol for a single target, with its prediction line based on current speed and course.
    * Map orientation applies only to the text label.
    */
    public void draw(MapView mapView, org.osmdroid.views.safecanvas.ISafeCanvas canvas, UnitConverter.Unit speedUnit, TrackStyle trackStyle, float labelTextSize) {

        float trueHeading;
        {
            float cog = target.getCourseOverGround();

            MapView.Projection projection = mapView.getProjection();
            // Course and heading are accepted only in [0, 2π) radians; an invalid course becomes
            // 0, and an invalid heading falls back to the course.
            float course = (cog >= 0 && cog < 2 * Math.PI) ? cog : 0F;
            trueHeading = (target.getHeading()  >= 0 && target.getHeading()  < 2 * Math.PI) ? target.getHeading() : course;

            // ignore implausible speeds
            float speed = (target.getSpeedOverGround() < 55.14785236347939) && target.getSpeedOverGround() > 0 ? target.getSpeedOverGround() : 0F;

            int color = target.getColor();

            // A non-negative ship type replaces the target's own colour with its category value.
            if (target.getShipType() >= 0) {
                color = target.getShipTypeCategory();
            } // AIS

            // extrapolate ship position
            long timeDifference = (System.currentTimeMillis() - target.getTimestamp()) / 1000;
            // Uses the raw speed over ground, not the clamped one; e.g. 5 m/s reported 60 s ago
            // gives 300 m, with seconds truncated by the integer division.
            float distanceInterval = target.getSpeedOverGround() * timeDifference;

            // extrapolatedPoint keeps the position after this step. drawCpaLine starts from
            // it, so it must run later.
            target.copyPositionInto(extrapolatedPoint);
            // The bearing goes from radians to degrees, so π/2 becomes 90.
            if (target.getSpeedOverGround() > 0.1 && cog >= 0 && cog < 2 * Math.PI) {  // 0.1 m/sec
                DisplayUtils.computeDestination(extrapolatedPoint, distanceInterval, (float) (180 * cog / Math.PI), rotatedPoint);
                extrapolatedPoint.setCoordsE6(rotatedPoint.getLatitudeE6(), rotatedPoint.getLongitudeE6());
            } // if moving

            // position
            projection.toPixels(extrapolatedPoint, screenPosition);

            // draw
            if (chartLayer.showLabels) {
                // The hull is drawn before the triangle, so the triangle lies on top of it.
                if (target.getDimensions() != null ) {
                    // if dimensions are needed for vessel hull
                    drawShipHull(projection, canvas, color, screenPosition.x, screenPosition.y, trueHeading, target.getDimensions());
                } // if !=null
            }
            // The triangle is always drawn, and its outline is cyan when the target is assigned.
            drawShipSymbol(canvas, color, DisplayUtils.dpToPx(symbolSize), screenPosition.x, screenPosition.y, speed, trueHeading, target.isAssigned());

            // draw the target trail
            boolean trailDrawn = false;
            // drawPredictedPath marks the target lost, and this branch clears the mark when no
            // track is drawn.
            if (speed > 0.1 && chartLayer.showTargets) {
                drawPredictedPath(projection, canvas, Color.DKGRAY, speed, course);
                trailDrawn = true;
            } else {
                target.setLost(false);
            }

            // draw the bearing/range line
            if (chartLayer.enabled2 && speed > 0.1) {
                // trailDrawn tells drawCpaLine whether to store its end point in slot 6 of the
                // trail array.
                drawCpaLine(projection, canvas, trackStyle, trailDrawn);
            } // if enabled

            // draw the ship label
            if (!chartLayer.touchable || (chartLayer.touchable && speed > chartLayer.getMinSpeed())) {
                // With touch filtering on, only targets faster than the layer's minimum speed get
                // a label; the negated map orientation turns the label back upright.
                drawLabel(canvas, screenPosition.x, screenPosition.y, speed, speedUnit, labelTextSize, -mapView.getMapOrientation());
            } // if not filtered out

        }
    } // draw


    /**
     * Draws a line from the estimated position along the CPA bearing for the target's relative
     * distance, only when the nearest range is within the track style's offset; it then marks the
     * style highlighted.
     */
    private void drawCpaLine(MapView.Projection projection, org.osmdroid.views.safecanvas.ISafeCanvas canvas, TrackStyle trackStyle, boolean trailDrawn	) {

        // Starts at extrapolatedPoint and moves the relative distance along the CPA
        // bearing, converted from radians to degrees.
        DisplayUtils.computeDestination(extrapolatedPoint, target.getRelativeDistance(), (float) (180 * target.getCpaBearing() / Math.PI), rotatedPoint);

        if (trailDrawn) {
            // Slot 6 lies outside the six track points, so storing the CPA end there leaves the
            // track intact.
            pathPoints[6].setCoordsE6(rotatedPoint.getLatitudeE6(), rotatedPoint.getLongitudeE6());
        }

        // project
        projection.toPixels(rotatedPoint, predictedPoint);

        // project
        projection.toPixels(extrapolatedPoint, tempPoint);

        // The nearest range and the offset are compared as stored, without unit conversion; an
        // equal value still draws the line.
        if (target.getNearestRange() <= trackStyle.getOffset()) {
            canvas.drawLine(tempPoint.x, tempPoint.y, predictedPoint.x, predictedPoint.y,	 trackStyle.getLinePaint() );
            trackStyle.setHighlighted(true);
        } // inside range
    } // CPA line


    /**
     * Builds a triangle about the origin with its tip 2·size up and its base corners size down and
     * to each side, rotates it by theta, moves it to x,y, then fills and outlines it.
     */
    private void drawShipSymbol(org.osmdroid.views.safecanvas.ISafeCanvas canvas, int color, int size, int x, int y, float speed, float theta, boolean highlight) {

        this.tipPoint.set(0, -2 * size);
        this.leftPoint.set(-size, size);
        this.rightPoint.set(size, size);

        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);

        // Standard rotation, which turns clockwise because screen y points down: theta = π/2 moves
        // the tip from (0, -2·size) to (2·size, 0), pointing east. Results are truncated to int.
        double x1 = this.tipPoint.x * cosTheta + this.tipPoint.y * -sinTheta;
        double y1 = this.tipPoint.x * sinTheta + this.tipPoint.y * cosTheta;
        this.tipPoint.set((int) x1, (int) y1);
        x1 = this.leftPoint.x * cosTheta + this.leftPoint.y * -sinTheta;
        y1 = this.leftPoint.x * sinTheta + this.leftPoint.y * cosTheta;
        this.leftPoint.set((int) x1, (int) y1);

        x1 = this.rightPoint.x * cosTheta + this.rightPoint.y * -sinTheta;
        y1 = this.rightPoint.x * sinTheta + this.rightPoint.y * cosTheta;
        this.rightPoint.set((int) x1, (int) y1);

        // Offsetting after rotation makes the turn happen about the target's own position.
        this.tipPoint.offset(x, y);
        this.leftPoint.offset(x, y);
        this.rightPoint.offset(x, y);

        path.reset();
        path.onDrawCycleStart(canvas);
        path.moveTo(this.tipPoint.x, this.tipPoint.y);
        path.lineTo(this.leftPoint.x, this.leftPoint.y);
        path.lineTo(this.rightPoint.x, this.rightPoint.y);
        path.close();

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // The shared paint is left in stroke style; each later fill sets its style again.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(highlight ? Color.CYAN : Color.BLACK);

        canvas.drawPath(path, paint);

    } // drawShipSymbol


    /*
     * Notice: dimensions are given in meters;
     */
    private void drawShipHull(MapView.Projection projection, org.osmdroid.views.safecanvas.ISafeCanvas canvas, int color, int x, int y, float rotationAngle, int[] dimensions) {

        double sinTheta, cosTheta;

        // build the hull outline, then rotate, scale and move it
        double[] v = hullCoords;

        // Pixels per metre at the canvas centre, so the hull keeps its ground size as the zoom
        // changes.
        float scale = computeSymbolScale(projection, canvas.getWidth(), canvas.getHeight());

        // Before rotation negative y is ahead: dimensions[0] reaches forward, [1] aft, [2] left
        // and [3] right of the reference point. With only [1] and [3], e.g. [0,20,0,5], the result
        // is (0,-25), (5,-20), (5,20), (-5,20), (-5,-20).
        if (dimensions[0] == 0 && dimensions[2] == 0 && dimensions[1] != 0 && dimensions[3] != 0) {
            v[0] = 0;
            v[1] = -(dimensions[1] + dimensions[3]);

            v[2] = dimensions[3];
            v[3] = -dimensions[1];

            v[4] = dimensions[3];
            v[5] = dimensions[1];

            v[6] = -dimensions[3];
            v[7] = dimensions[1];

            v[8] = -dimensions[3];
            v[9] = -dimensions[1];

        } else {
            // general case
            {
                // center is half the beam in whole metres, and the bow taper starts that far
                // behind the bow; e.g. [30,10,4,6] gives center 5 and vertices (1,-30), (6,-25),
                // (6,10), (-4,10), (-4,-25).
                int center = (dimensions[2] + dimensions[3]) / 2;

                v[0] = (dimensions[3] - dimensions[2]) / 2;
                v[1] = -(dimensions[0]);
                v[2] = dimensions[3];
                v[3] = -(dimensions[0] - center);

                v[4] = dimensions[3];
                v[5] = dimensions[1];

                v[6] = -dimensions[2];
                v[7] = dimensions[1];

                v[8] = -dimensions[2];
                v[9] = -(dimensions[0] - center);
            }
        } // general

        sinTheta = Math.sin(rotationAngle);
        cosTheta = Math.cos(rotationAngle);

        // rotate
        for (int i = 0; i < v.length; i += 2) {
            // vx is saved because v[i] is overwritten before the y formula needs it; this is the
            // same rotation as the triangle, so the hull and the symbol share a heading.
            double vx = v[i];
            v[i] = vx * cosTheta + v[i + 1] * -sinTheta;
            v[i + 1] = vx * sinTheta + v[i + 1] * cosTheta;
        }

        for (int i = 0; i < v.length; i += 2) {
            // Scaling after rotation and before translation keeps the outline centred on the
            // reference point.
            v[i] *= scale;
            v[i + 1] *= scale;
        }

        for (int i = 0; i < v.length; i += 2) {
            // translate
            v[i] += x;
            v[i + 1] += y;
        }

        path.reset();

        path.onDrawCycleStart(canvas);
        path.moveTo(v[0], v[1]);
        path.lineTo(v[2], v[3]);
        path.lineTo(v[4], v[5]);
        path.lineTo(v[6], v[7]);
        path.lineTo(v[8], v[9]);

        path.close();

        // Keeps the type colour at alpha 127, so the chart shows through the hull fill.
        color = Color.argb(127, Color.red(color), Color.green(color), Color.blue(color));
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        canvas.drawPath(path, paint);
    } // drawShipHull


    /**
     * Measures the ground distance in metres between two points 200 px apart across the canvas
     * centre and returns pixels per metre; the division is on ints, so 50 m gives 4, and 0 m falls
     * back to 1.
     */
    private float computeSymbolScale(MapView.Projection projection, int w, int h) {
        int halfw = w / 2;
        int halfh = h / 2;

        org.osmdroid.api.IGeoPoint start = projection.fromPixels(halfw - 100, halfh);
        org.osmdroid.api.IGeoPoint end = projection.fromPixels(halfw + 100, halfh);
        int dist = ((org.osmdroid.util.GeoPoint) start).distanceTo(end);
        return (dist > 0 ? 200 / dist : 1);
    } // computeSymbolScale


    /**
     * course is the course over ground from draw.
     */
    private void drawPredictedPath(MapView.Projection projection, org.osmdroid.views.safecanvas.ISafeCanvas canvas, int color, float speed, float course) {

        // The trail starts at the last reported position, not the extrapolated one. It is stored
        // as degrees times 10^6 in ints, so 52.5° becomes 52500000; latitude goes first.
        this.pathPoints[0].setCoordsE6((int) (Math.toDegrees(target.getLatitudeRad()) * 1E06), (int) (Math.toDegrees(target.getLongitudeRad()) * 1E06));

        // points at two-minute intervals along the course
        for (int i = 1; i < 6; i++) {
            // Each step is 10·speed·60/5 = 120·speed metres, two minutes of travel; 5 m/s gives
            // 600 m per step and 3 km over five steps, each step starting from the point before.
            DisplayUtils.computeDestination(this.pathPoints[i - 1], 10 * speed * 60 / 5, (float) (180 * course / Math.PI), this.pathPoints[i]);
        }

        // Slot 6 is not set here; drawCpaLine fills it after this call when a track is drawn.
        target.setTrail(pathPoints);
        target.setLost(true);

        // i walks the x,y pairs of vertexCoords, so i/2 picks each of the six track points, and
        // every point gets a 2 dp dot.
        for (int i = 0; i < 12; i = i + 2) {
            // draw trail points:
            projection.toPixels(pathPoints[i / 2], predictedPoint);
            vertexCoords[i] = predictedPoint.x;
            vertexCoords[i + 1] = predictedPoint.y;

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(predictedPoint.x, predictedPoint.y, DisplayUtils.dpToPx(2), paint);
        }

        path.reset();
        path.onDrawCycleStart(canvas);
        path.moveTo(vertexCoords[0], vertexCoords[1]);
        path.lineTo(vertexCoords[2], vertexCoords[3]);
        path.lineTo(vertexCoords[4], vertexCoords[5]);
        path.lineTo(vertexCoords[6], vertexCoords[7]);
        path.lineTo(vertexCoords[8], vertexCoords[9]);
        path.lineTo(vertexCoords[10], vertexCoords[11]);

        // close() adds a segment from the last point back to the first, which on this
        // single-bearing track runs back along it.
        path.close();

        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(dashEffect);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1));
        canvas.drawPath(path, paint);
        // The dash effect is removed so later strokes with the shared paint are solid; the stroke
        // width, cap and anti-aliasing stay set.
        paint.setPathEffect(null);

    } // drawPredictedPath


    /**
     * Builds the label from the name and, when vectors are shown, from the speed converted out of
     * m/s, then draws it on a translucent box below the target with a short leader line, all
     * rotated about the target by mapOrientation.
     */
    private void drawLabel(org.osmdroid.views.safecanvas.ISafeCanvas canvas, float targetx, float targety,
                           float speed, UnitConverter.Unit speedUnit, float labelTextSize,
                           float mapOrientation) {

        String name = target.getShipName();
        String speedString = "";

        if (speed > 0 && chartLayer.showVectors) {
            double displayRate = UnitConverter.convert(speed, UnitConverter.Unit.MPS, speedUnit);
            String rateUnit = UnitConverter.unitSymbol(speedUnit);
            speedString = String.format("%.1f", displayRate).replace(",", ".") + " " + rateUnit;
        } // if speeding

        // Returns before any paint is changed when both parts are empty.
        if (name.equals("") && speedString.equals("")) {
            return;
        }

        textPaint.setColor(Color.argb(70, 255, 255, 255));
        textPaint.setStyle(Paint.Style.FILL);
        float offsetY = (float) (DisplayUtils.dpToPx(symbolSize) * 1.5);

        String text = "";


        // With visible2 the trimmed name comes first and the speed follows in brackets, as in
        // "name (5.2 u)" where u is the unit symbol; otherwise only the speed is shown, so a
        // stopped target gets no label.
        if (chartLayer.visible2) {
            text = name.trim() ;

            if (!speedString.equals("")) {
                text += " (" + speedString + ")";
            } // have speed
        } else {
            if (!speedString.equals("")) {
                text = speedString;
            }
        }

        // if got something:
        if (!text.isEmpty()) {
            // save and restore bracket the rotation so that it affects only this label.
            canvas.save();

            // rotate the text back
            if (mapOrientation != 0.0f) {
                canvas.rotate(mapOrientation, targetx, targety);
            }

            textPaint.setTextSize(labelTextSize);
            // nameWidth is half the text width, so the box and the text are centred on targetx.
            float nameWidth = textPaint.measureText(text) / 2.0F;
            float nameHeight = textPaint.getTextSize() + 2.0F;

            int pad = DisplayUtils.dpToPx(3);
            // The box top is offsetY below the target, with 3 dp of padding on each side; its
            // inner height is the text size plus 2 px.
            labelBounds.set((int) (targetx - nameWidth - pad), (int) (targety + offsetY - pad), (int) (targetx + nameWidth + pad), (int) (targety + offsetY + nameHeight + pad));
            canvas.drawRect(labelBounds, textPaint);

            // draw selection lines (rotated)
            textPaint.setColor(Color.DKGRAY);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(1);
            // Leader line from the target centre down to 3 px above the label offset.
            canvas.drawLine((double) targetx, targety, (double) targetx, targety + offsetY - 3, textPaint);

            // draw text (rotated)
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);

            // The baseline sits 2 px above the box's inner bottom edge.
            canvas.drawText(text, targetx - nameWidth, targety + offsetY + nameHeight - 2, textPaint);

            // rotate back
            canvas.restore();
        }

    } // drawLabel
} // TargetRenderer
