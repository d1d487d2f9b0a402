/*
 * Draws the own-ship layer on the map: a position arrow with speed vector, optional range rings, a
 * compass rose, a sensor heading line and a stored track. It also lets the user long-press and
 * drag the ship marker to move where the ship sits on screen. Fix coordinates are in radians: they
 * are turned into degrees, projected with TileSystem at level 22, moved so the origin is the
 * middle of the world map, and then shifted right by 22 minus the zoom level to get screen pixels.
 * updateCenter, activate and the touch handler keep shipPoint and geoPoint in step and recentre
 * the controller. Long-press and release timing go through a Handler that runs one shared
 * DelayedAction.
 */
package com.seltefen.map.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.seltefen.map.view.MapView;
import com.seltefen.map.view.MapView.MapController;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.stnmea.NmeaUtil;
import com.seltefen.stnmea.TrackStyle;
import com.seltefen.track.NavTrack;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.Vec2;
import org.osmdroid.views.safecanvas.ISafeCanvas;
import org.osmdroid.views.safecanvas.SafePaint;

public class CompassOverlay extends ProjectionLayer implements org.osmdroid.views.overlay.Overlay.Snappable {

    /**
     * True while the ship marker is being moved by touch; drawOverlay then draws a halo and a
     * dashed circle of touchRadius around the ship.
     */
    private boolean dragging = false;
    private float lastValue = Float.NaN;
    private Handler handler;
    private float ringStep;
    private int ringCount;
    private SafePaint linePaint;
    private SafePaint markerPaint;
    private SafePaint labelPaint;
    private org.osmdroid.views.safecanvas.SafeTranslatedPath path;
    private TrackStyle trackStyle;
    /**
     * Static, so every instance draws the same track; setTrack on any instance replaces it for all
     * of them.
     */
    private static NavTrack track;
    /**
     * Pixel gap that drawTrack needs on either axis before it draws the next segment; smaller
     * moves are merged into the next segment.
     */
    private static float minDistance = 2;
    /**
     * Size of one dp in pixels; the centre hit box is 30 of these each way, and touch slop is 3.
     */
    private float density2;
    private Handler delayHandler;
    private DelayedAction pressAction;
    /**
     * bearingOffsets and history are only passed to NmeaUtil.drawShape when showVector is on; the
     * constructor starts them as four zeros and ten zeros.
     */
    private float[] bearingOffsets;
    private double[] history;
    private boolean showVector;
    private boolean showCurrent;
    /**
     * Only element 0 is read, as an angle in radians that drawOverlay turns a quarter turn further
     * before it draws the sensor heading line.
     */
    private float[] headingData;
    /**
     * Time of the last setHeadingData call; the sensor heading line is drawn only within 5000 ms
     * of it.
     */
    private long lastHeadingTime;
    private int vectorColor;
    private float vectorLength;
    private int vectorSign;

    private float strokeScale = 1;

    private OrientationMode orientationMode = OrientationMode.COURSE_UP;

    public enum OrientationMode {
        CHART_UP,
        COURSE_UP,
        HEAD_UP,
        LEG_UP,
        NORTH_UP,
        FOLLOW_POLAR,
        COMPASS_MODE,
    }
    /**
     * Set only when the mode is COMPASS_MODE; while it is set, activate starts animateHeading, and
     * handleCourseUp clears it.
     */
    private boolean headingLock = false;
    /**
     * A value of -1 means no frame has been timed yet, so the first animateHeading step uses zero
     * elapsed time.
     */
    private long lastFrameNanos = -1;
    /**
     * Float.MIN_VALUE means no target; animateHeading does nothing until setTargetHeading stores
     * an angle in radians.
     */
    private float targetHeading = Float.MIN_VALUE;

    private MapController controller;
    /**
     * Rewritten on each draw with the ship's pixel position at the current zoom.
     */
    private Point screenCenter = new Point(0, 0);
    private Rect clipRect;
    private SafePaint vectorPaint;
    private UnitConverter.Unit listener;

    /**
     * Writes the static field, so the change reaches all instances at once.
     */
    public void setTrack(NavTrack track) {
        CompassOverlay.track = track;
    }

    private boolean showVariation = true;
    private double metersPerPixel;

    /**
     * Id of pointer 0, saved at the end of each event that reaches the bottom of onTouchUp;
     * ACTION_MOVE is handled only while the id still matches.
     */
    private int activePointerId;

    /**
     * Once a turn has started it keeps going, even below the 10 degree start threshold, until the
     * remaining distance is under 1 degree.
     */
    private boolean animating = false;
    private final Rect viewBounds;

    private boolean pending = true;
    private boolean trackEnabled;
    /**
     * Scratch point that drawTrack overwrites for every projected track point.
     */
    private final Point trackOrigin;
    protected final SafePaint dashedPaint = new SafePaint();
    protected final SafePaint ringPaint = new SafePaint();
    private final Rect textBounds = new Rect();

    /**
     * Field initializers run before this body, so haloPaint and active (false) already exist here.
     * ringStep is in meters, because drawRings divides it by metersPerPixel.
     */
    public CompassOverlay(Context context, MapView mapView, NavHolder navHolder, Handler handler, UnitConverter.Unit listener) {
        super(new org.osmdroid.DefaultResourceProxyImpl(context));


        this.mapView = mapView;
        clipRect = new Rect();
        this.viewBounds = new Rect();
        this.trackEnabled = true;
        this.ringStep = 1852;
        this.ringCount = 5;
        this.dragging = false;
        this.pressPending = false;
        this.downPoint = new PointF(0, 0);
        this.handleOffset = new PointF(0, 0);
        this.geoPoint = new org.osmdroid.util.GeoPoint(0, 0);
        this.hitRect = new Rect();
        this.trackOrigin = new Point(0, 0);
        this.bearingOffsets = new float[]{0, 0, 0, 0};
        this.history = new double[10];
        this.showRings = true;
        this.showVector = false;
        this.showCurrent = false;
        this.headingData = new float[3];
        this.lastHeadingTime = 0;
        this.vectorColor = Color.RED;
        this.vectorLength = 400;
        this.vectorSign = 1;
        this.density2 = DisplayUtils.dpToPx(1f);
        // The touch circle is 12 millimetres wide on any screen; TypedValue turns the physical
        // unit into pixels using the display metrics.
        this.touchRadius = Math.round(dpToPx(TypedValue.COMPLEX_UNIT_MM, 12));

        this.listener = listener;
        this.handler = handler;
        // navHolder must not be null, because updateCenter reads mapState.nav right away.
        this.mapState = navHolder;

        // active is still false here, so updateCenter only fills geoPoint and shipPoint and never
        // reaches controller, which is set further down.
        updateCenter();


        markerPaint = createMarkerPaint();
        path = new org.osmdroid.views.safecanvas.SafeTranslatedPath();

        this.linePaint = new SafePaint();

        linePaint.setStrokeWidth(DisplayUtils.scale((float) DisplayUtils.dpToPx(1)));
        linePaint.setAntiAlias(true);

        vectorPaint = new SafePaint();
        vectorPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        vectorPaint.setAntiAlias(true);

        labelPaint = new SafePaint();
        labelPaint.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL ) );
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);

        dashedPaint.setStyle( Paint.Style.STROKE );
        dashedPaint.setPathEffect( new org.osmdroid.views.safecanvas.SafeDashPathEffect( new float[] {DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5) }, 0, DisplayUtils.dpToPx(3) ) );
        dashedPaint.setStrokeWidth( DisplayUtils.dpToPx( 1 ) );

        this.haloPaint.setARGB(150, 192, 192, 192);
        this.haloPaint.setAntiAlias( true );

        this.ringPaint.setColor( Color.DKGRAY );
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(( float) DisplayUtils.scale( 0.75 ) );
        this.ringPaint.setAntiAlias(true);

        this.delayHandler = new Handler();
        this.pressAction = new DelayedAction();



        this.controller = mapView.getController();

        float f = (float) DisplayUtils.scale(1.25);
        strokeScale = DisplayUtils.scale(f);
    }

    public void setBearingOffsets(float[] bearingOffsets) {
        this.bearingOffsets = bearingOffsets;
    }

    public void setRingCount(int ringCount) {
        this.ringCount = ringCount;
    }

    public void setRingStep(float ringDistance) {
        this.ringStep = ringDistance;
    }

    public Point getScreenCenter() {
        return this.screenCenter;
    }

    public void setShowVariation(boolean b) {
        showVariation = b;
    }

    /**
     * Returns early when there is no fix. The shift n turns level-22 pixels into pixels at the
     * current zoom; at zoom 15, n is 7, so coordinates are divided by 128.
     */
    protected void drawOverlay(ISafeCanvas canvas, MapView osmv, GpsFix currFix) {
        if (mapState.nav==null) return;
        int n = 22 - osmv.getProjection().getZoomLevel();

        // While the map animates, the ground resolution from the last still frame is kept, so
        // rings and vectors do not resize mid-animation.
        if (!osmv.isAnimating())
            this.metersPerPixel = microsoft.mappoint.TileSystem.GroundResolution(
                    mapState.nav.getLatitude() * 57.29577951308232, osmv.getZoomLevel());

        int color;
        // Fixes whose source is "A" get the dark gray colour and the extra vectors below; any
        // other source is drawn in red.
        if (currFix.getSource().equals("A")) {
            color = Color.DKGRAY;
        } else {
            color = Color.RED;
        }

        int len = DisplayUtils.dpToPx(15);
        int x = this.shipPoint.x >> n;
        int y = this.shipPoint.y >> n;
        this.screenCenter.set(x, y);
        // The rose replaces the map's own compass view only in COMPASS_MODE, while the overlay is
        // active and no fling is running.
        if (getOrientationMode() == OrientationMode.COMPASS_MODE && active && mapView.getScroller().isFinished()) {
            this.drawRose(canvas, currFix, x, y);
            mapView.setHideCompassView(true);
        } else {
            mapView.setHideCompassView(false);
        }

        if (dragging) {
            canvas.drawCircle((double) x, (double) y, (float) touchRadius, this.haloPaint);
            canvas.drawCircle((double) x, (double) y, touchRadius, this.dashedPaint);
        }

        float rf = currFix.getHeading();
        // drawArrow returns the point from which the course vector below is drawn.
        Point position = NmeaUtil.drawArrow(canvas, linePaint, color, len, x, y, currFix.getSpeed(), rf);


        if (currFix.getSource().equals("A")) {

            // The vector's length is 18520 meters turned into pixels with the current ground
            // resolution.
            NmeaUtil.drawVector(canvas, linePaint, color, position.x, position.y, 10, ((float) rf),
                    (int) Math.round(18520 / metersPerPixel), strokeScale);

            if (showCurrent) {
                // The distance is scaled by ten and rounded; a negative result leaves out the blue
                // vector.
                int ecdist = Math.round(mapState.nav.getDistance() * 10);
                float ecdir = mapState.nav.getReverseAngle();
                if (ecdist >= 0) {
                    NmeaUtil.drawVector(canvas, linePaint, Color.BLUE, x, y,
                            200f, ecdir, 1, strokeScale);
                }
            }
        }


        // metersPerPixel is checked for zero because its reciprocal is passed as the
        // pixels-per-meter scale.
        if (showVector && metersPerPixel != 0)
            NmeaUtil.drawShape(canvas, linePaint, (float) (1.0 / metersPerPixel),
                    color, x, y, rf, bearingOffsets, history);


        if (showRings)
            drawRings(canvas, x, y, color);
        TrackStyle ts = trackStyle;
        if (ts != null && ts.isVisible()) {
            if (ts.isShowPrediction()) {
                // The style's offset is taken as meters and drawn as a circle of that radius in
                // pixels.
                int linelen = (int) Math.round(ts.getOffset() / metersPerPixel);
                canvas.drawCircle(x, y, linelen, ts.getLinePaint());
            }
        }

        // the sensor heading is only drawn while it is recent
        long deltaTime = System.currentTimeMillis() - this.lastHeadingTime;
        if (deltaTime < 5000) {
            // vectorSign can flip the direction of the drawn sensor heading.
            float headingAngle = (float) (vectorSign * (this.headingData[0] + Math.PI / 2));
            NmeaUtil.drawVector(canvas, vectorPaint, vectorColor, x, y, vectorLength, headingAngle, 1.0f, strokeScale);
        }
    }

    /**
     * Draws the rose centred on the ship in its own units, where 100 units equal scale pixels.
     * Ticks run from radius 75 to radius 90, and labels sit beyond 90. Every canvas transform is
     * undone before it returns.
     */
    private void drawRose(ISafeCanvas mapCanvas, GpsFix currFix, int cx, int cy) {

        float height = Math.min( mapView.getHeight(), mapView.getWidth() );

        // Takes 80 percent of half the shorter view side, capped at 200 dp. For a 1000 px wide
        // view at density 2 this gives 400 px and scale 4, so ticks span 300 to 360 px.
        float scale = (float) ( height / 2.0 ) * 0.8f;
        scale = Math.min( scale, DisplayUtils.dpToPx( 200 ) );

        scale = scale / 100;

        SafePaint paint = new SafePaint();
        SafePaint textPaint = new SafePaint();
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor( 0xffc80000 );
        textPaint.setColor( paint.getColor());
        textPaint.setTextSize(30);
        Rect textBounds = new Rect();
        textPaint.getTextBounds( "0123456789", 0, 10, textBounds);
        float textHeight = textBounds.height();
        textPaint.setTextAlign( Paint.Align.CENTER );
        paint.setAntiAlias( true );
        textPaint.setAntiAlias(paint.isAntiAlias());
        textPaint.setStyle(Paint.Style.FILL);

        float textMargin = DisplayUtils.dpToPx( 5 );

        double outer = scale * 75;
        double inner = scale * 90;

        // Saves the canvas before moving the origin to the ship, so the final restoreToCount
        // clears all rotations and translations.
        int stateCount = mapCanvas.save();
        mapCanvas.translate(cx, cy);

        paint.setStrokeWidth( (float) DisplayUtils.scale( 1.5 ) );

        int layer = mapCanvas.save();
        float lineWidth = paint.getStrokeWidth();
        float textTop = textHeight * 2;
        float marginTwice = textMargin * 2;
        float y = marginTwice + (float) ( textTop + inner + marginTwice );
        float w2 = textHeight * 2 * 0.7f;
        // 36 steps of 10 degrees each make one full turn. Every ninth step (0, 90, 180, 270
        // degrees) gets a thicker tick. Step 0 gets a filled triangle beyond the labels, and the
        // other three get an outer line. Labels appear every 30 degrees from 30 to 330.
        for ( int i = 0; i < 36; i++ ) {
            if ( i % 9 == 0 ) {
                paint.setStrokeWidth( (float) DisplayUtils.scale( 2.5 ) );
                mapCanvas.drawLine( 0, -outer, 0, -inner, paint );

                if (i == 0) {
                    org.osmdroid.views.safecanvas.SafeTranslatedPath path = new org.osmdroid.views.safecanvas.SafeTranslatedPath();
                    path.onDrawCycleStart( mapCanvas );
                    path.setFillType( Path.FillType.EVEN_ODD );
                    // The triangle's base is w2 wide at radius y, and its tip lies 15 units
                    // further out.
                    path.moveTo( -w2 / 2, -y );
                    path.lineTo( w2 / 2, -y );
                    path.lineTo(0, -y - (inner - outer));
                    path.close();
                    mapCanvas.drawPath(path, textPaint);

                } else {
                    double ty = textHeight + inner + marginTwice;
                    mapCanvas.drawLine( 0, -ty, 0, -( ty + inner - outer ), paint );
                }
                paint.setStrokeWidth( lineWidth );
            } else {
                mapCanvas.drawLine( 0, -outer, 0, -inner, paint );
            }
            if ( i > 0 && i % 3 == 0 ) {
                String txt = "" + ( i * 10 );
                mapCanvas.drawText( txt, 0, -inner - textMargin, textPaint );
            }
            mapCanvas.rotate( 10 );

        }
        // Returns the rotation to north before the "N" is drawn where the 0 label would be.
        mapCanvas.restoreToCount( layer );

        // draw some text
        textPaint.setTextSize( textPaint.getTextSize() * 2 );
        textPaint.setTypeface( Typeface.DEFAULT_BOLD );

        String north = "N";
        mapCanvas.drawText(north, 0, -(inner + textMargin), textPaint);
        textPaint.setTypeface( Typeface.DEFAULT );

        if ( showVariation ) {
            float variation = currFix.getMagneticDeclination();
            // Float.MIN_VALUE means the fix carries no declination, so the variation marker is
            // left out.
            if (variation != Float.MIN_VALUE) {
                mapCanvas.rotate( variation );

                // The arrow head bends to the right for a positive variation and to the left for a
                // negative one; at exactly zero both halves are drawn.
                if ( variation >= 0 ) {
                    mapCanvas.drawLines( new double[] {
                            0, -outer,
                            5 * scale, -( outer - 10 * scale ),
                            5 * scale, -( outer - 10 * scale ),
                            0, -( outer - 15 * scale ) },
                            paint );
                }
                if ( variation <= 0 ) {
                    mapCanvas.drawLines( new double[] { 0, -outer, -5 * scale, -( outer - 10 * scale ), -5 * scale, -( outer - 10 * scale ), 0, -( outer - 15 * scale ) }, paint );
                }
                mapCanvas.drawLine( 0, -30 * scale, 0, -outer, paint );
                // Moves 50 units along the rotated needle and turns a quarter turn, so "Var" is
                // written alongside the needle.
                mapCanvas.translate( 0, -50 * scale );
                mapCanvas.rotate( variation > 0 ? 90 : -90 );
                textPaint.setTextSize( textPaint.getTextSize() / 2 );
                mapCanvas.drawText( "Var", 0, -textMargin, textPaint );
            }
        }

        mapCanvas.restoreToCount( stateCount );
    }

    /**
     * Creates the paint used to draw the track.
     */
    static SafePaint createMarkerPaint() {
        SafePaint p = new SafePaint();
        p.setStrokeWidth( (float) DisplayUtils.scale(1.3) );
        p.setColor( Color.RED );
        p.setStyle( Paint.Style.STROKE );
        p.setAntiAlias( true );
        p.setStrokeCap( Paint.Cap.ROUND );
        return p;
    }

    /**
     * Walks the track from newest to oldest in the same level-shifted pixels as the ship marker.
     * It draws a segment only when the point has moved more than minDistance on either axis, or
     * when it reaches index 0. Segments whose bounding box misses the screen rect are skipped. pt
     * is used as scratch space.
     */
    protected static void drawTrack(ISafeCanvas canvas, MapView osmv, NavTrack track, SafePaint linePaint, Point pt) {
        Rect mRect = osmv.getProjection().getScreenRect();
        int n = 22 - osmv.getProjection().getZoomLevel();
        linePaint.setColor((int) track.color);
        int offset = microsoft.mappoint.TileSystem.MapSize(22) / 2;

        if (track.size() < 1)
            return;

        // The loop starts with the same newest point, so its first step has zero distance and is
        // skipped, unless the track holds only one point.
        projectPoint(track.pointAt(track.size() - 1), offset, pt);
        pt.x >>= n;
        pt.y >>= n;
        float lastX = pt.x, lastY = pt.y;
        Point lp = new Point();
        for (int i = track.size() - 1; i >= 0; i--) {
            projectPoint(track.pointAt(i), offset, pt);
            pt.x >>= n;
            pt.y >>= n;
            float x = pt.x, y = pt.y;
            // skip points that are closer than minDistance pixels to the last drawn one
            if ((Math.abs(x - lastX) > minDistance || Math.abs(y - lastY) > minDistance)
                    || i == 0) {
                lp.x = (int) lastX;
                lp.y = (int) lastY;
                if (intersects(lp, pt, mRect))
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                lastX = x;
                lastY = y;
            }
        }
    }

    /**
     * The offset is half the world size at level 22, which moves the origin to the middle of the
     * world map, matching shipPoint.
     */
    public static void projectPoint(GpsFix currFix, int offset, Point pt) {
        microsoft.mappoint.TileSystem.LatLongToPixelXY(
                currFix.getLatitude() * 57.29577951308232,
                currFix.getLongitude() * 57.29577951308232, 22,
                pt);
        pt.offset(-offset, -offset);
    }

    /**
     * Clips to the visible screen rect and draws the track before the ship layer, so the marker
     * sits on top; save and restore undo the clip.
     */
    @Override
    public void drawTiles(ISafeCanvas canvas, MapView osmv, boolean shadow) {
        // Nothing is drawn in the shadow pass.
        if (shadow)
            return;

        MapView.Projection pj = osmv.getProjection();
        Rect visibleBounds = new Rect(pj.getScreenRect());
        canvas.save();

        canvas.clipRect(visibleBounds, Region.Op.INTERSECT);
        if (mapState.nav!=null) {
            if (trackEnabled && track != null)
                drawTrack(canvas, osmv, track, markerPaint, trackOrigin);
            drawOverlay(canvas, osmv, mapState.nav);
        }

        canvas.restore();
    }

    /**
     * Recomputes geoPoint, in microdegrees, and shipPoint from the current fix. While active and
     * not under user control, it applies the course-up rotation first and then recentres the map
     * at the current centre offset.
     */
    public void updateCenter() {
        if (mapState.nav!=null) {
            double lat = mapState.nav.getLatitude() * 57.29577951308232;
            double lon = mapState.nav.getLongitude() * 57.29577951308232;
            geoPoint.setCoordsE6((int)( lat*1E6 ),(int)( lon*1E6 ));

            microsoft.mappoint.TileSystem.LatLongToPixelXY(
                    lat,
                    lon, 22,
                    shipPoint);
            int offset = microsoft.mappoint.TileSystem.MapSize(22) / 2;
            shipPoint.offset(-offset, -offset);

            if ( active && ! mapView.userInteracting ) {
                if ( orientationMode == OrientationMode.COURSE_UP) {
                    handleCourseUp();
                }
                controller.setCenter( geoPoint, mapView.getCenterOffset() );
            }
        }
    }


    /**
     * The heading is in radians, and the map is turned the opposite way in degrees: a heading of
     * pi/2 gives an orientation of -90.
     */
    private void handleCourseUp() {
        if ( headingLock) {
            headingLock = false;
        }
        float rad = (float) mapState.nav.getHeading();
        mapView.setMapOrientation(-(float) Math.toDegrees( rad ));
    }


    /**
     * Keeps the given array rather than a copy, and restarts the 5 second window during which
     * drawOverlay shows the sensor heading.
     */
    public void setHeadingData(float[] headingData) {
        this.headingData = headingData;
         lastHeadingTime = System.currentTimeMillis();
    }

    public void setBearingLine(TrackStyle TrackStyle) {
        this.trackStyle = TrackStyle;
    }

    /**
     * A single runnable shared by two timers. State 0 is posted 1 s after a press on the ship and
     * turns a held press into a drag. State 1 is posted 3 s after a drag ends and releases the
     * handle. setState ignores its coordinates.
     */
    private class DelayedAction implements Runnable {
        private int state;

        @Override
        public void run() {
            if (state == 0) {
                pressPending = false;
                if (rotateHandleGrabbed) {
                    dragging = true;
                    mapView.invalidate();
                }
            } else if (state == 1) {
                rotateHandleGrabbed = false;
                dragging = false;
                mapView.invalidate();
            }
        }

        public void setState(int state, float x, float y) {
            this.state = state;
        }
    }


    /**
     * Snaps to the ship position when the given point lies within 8 pixels of it.
     */
    @Override
    public boolean onSnapToItem(int screenX, int screenY, Point pt, org.osmdroid.api.IMapView pj) {
        if (mapState.nav!=null) {
            // Subtracting the intrinsic screen rect's corner gives view coordinates. The squared
            // distance is compared with 64, so an offset of (5, 6), at 61, snaps.
            MapView.Projection projection = mapView.getProjection();
            Rect screenRect = projection.getIntrinsicScreenRect();
            int n = 22 - projection.getZoomLevel();
            pt.x = (shipPoint.x >> n) - screenRect.left;
            pt.y = (shipPoint.y >> n) - screenRect.top;
            double dx = screenX - pt.x;
            double dy = screenY - pt.y;
            return ((dx * dx) + (dy * dy)) < 64;
        } else {
            return false;
        }
    }

    protected final SafePaint shadowPaint = new SafePaint();
    protected final SafePaint haloPaint = new SafePaint();
    protected final MapView mapView;

    protected boolean active = false;

    protected boolean interactive = true;
    private final Point shipPoint = new Point();
    private boolean rotateHandleGrabbed;
    private boolean pressPending;
    private PointF downPoint;
    private PointF handleOffset;
    private final org.osmdroid.util.GeoPoint geoPoint;
    private Rect hitRect;
    private int touchRadius;
    public final static int defaultFlagsA = nextId();
    public final static int defaultFlagsB = nextId();
    private boolean showRings;
    private NavHolder mapState = null;



    /**
     * A touch state machine built on rotateHandleGrabbed, pressPending and dragging. A press on
     * the ship grabs it, the 1 s timer starts dragging, moves drag the marker, and lifting the
     * finger keeps the grab for 3 s so a new press inside the touch circle can go on dragging.
     */
    @Override
    public boolean onTouchUp(MotionEvent event, MapView osmv) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set((int) x, (int) y);
                if (!rotateHandleGrabbed) {
                    // handleOffset becomes the ship position minus the touch point, so later moves
                    // keep the finger's grip point under the finger.
                    rotateHandleGrabbed = active && hitTestCenter(osmv, x, y, handleOffset );
                    if (rotateHandleGrabbed) {
                        pressAction.setState(0, x, y);
                        delayHandler.postDelayed(pressAction, 1000);
                        pressPending = true;

                        return true;
                    }
                    return false;
                } else {
                    // The release timer posted by the last lift stays queued here; the first drag
                    // move removes it.
                    dragging = hitTestRing(osmv, x, y, handleOffset );
                    if (!dragging) {
                        delayHandler.removeCallbacks(pressAction);
                        rotateHandleGrabbed = false;
                        pressPending = false;
                    }
                    return dragging;
                }

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerId(0) == activePointerId) {
                    float xDiff = Math.abs(downPoint.x - x);
                    float yDiff = Math.abs(downPoint.y - y);
                    if (rotateHandleGrabbed && !pressPending) {
                        if ( dragging ) {
                            delayHandler.removeCallbacks(pressAction);
                            // Rotates the new ship position into the upright screen frame around
                            // the view centre, keeps it 20 dp from the sides and 80 dp from the
                            // top and bottom, and rotates it back into map space.
                            float px = x + handleOffset.x;
                            float py = y + handleOffset.y;

                            float minDragGap = DisplayUtils.dpToPx( 20 );
                            float minTopGap = DisplayUtils.dpToPx( 80 );

                            // Clip to screen.
                            Matrix matrix = new Matrix();
                            matrix.setRotate(mapView.getMapOrientation(), mapView.getWidth()/2, mapView.getHeight()/2);
                            float[] pts = {px, py};
                            matrix.mapPoints(pts);
                            pts[0] = Math.min(Math.max(minDragGap, pts[0]), osmv.getWidth() - minDragGap);
                            pts[1] = Math.min(Math.max(minTopGap, pts[1]), osmv.getHeight() - minTopGap);
                            matrix.setRotate(-mapView.getMapOrientation(), mapView.getWidth()/2, mapView.getHeight()/2);
                            matrix.mapPoints(pts);
                            px = pts[0];
                            py = pts[1];

                            // The centre offset is scaled so the view's edges are -1 and 1; in a
                            // 1000 px wide view, px 750 gives (750 - 500) / 1000 * 2 = 0.5.
                            mapView.getCenterOffset().x = ( px - osmv.getWidth() / 2.0f ) / osmv.getWidth() * 2;
                            mapView.getCenterOffset().y = ( py - osmv.getHeight() / 2.0f ) / osmv.getHeight() * 2;

                            double lat = mapState.nav.getLatitude() * 57.29577951308232;
                            double lon = mapState.nav.getLongitude() * 57.29577951308232;
                            geoPoint.setCoordsE6((int)(lat*1E6 ),(int)( lon*1E6 ));
                            controller.setCenter( geoPoint, mapView.getCenterOffset() );
                            osmv.setCenterOffset( mapView.getCenterOffset() );
                        }
                        return true;
                    } else {
                        // Before the long press fires, a move of more than 3 dp on either axis
                        // drops the grab and passes the event on, so the map pans as usual.
                        if ((xDiff > density2 * 3 || yDiff > density2 * 3) && pressPending) {
                            delayHandler.removeCallbacks(pressAction);
                            rotateHandleGrabbed = false;
                            dragging = false;
                            pressPending = false;
                            return super.onTouchUp(event, osmv );
                        }
                    }
                }
                // Slop is measured from the previous move, not from the first press, because
                // downPoint is reset on every move.
                downPoint.set(x, y);

                break;

            case MotionEvent.ACTION_UP:
                // Returns without clearing the grab; the state 1 action clears it after 3 s unless
                // a new drag removes it first.
                if (rotateHandleGrabbed && dragging) {
                    pressAction.setState(1, x, y);
                    delayHandler.postDelayed(pressAction, 3000);
                    return false;
                }
                if (pressPending) {
                    delayHandler.removeCallbacks(pressAction);
                    pressPending = false;
                    rotateHandleGrabbed = false;
                    osmv.invalidate();
                }
                break;
        }

        activePointerId = event.getPointerId(0);
        return false;
    }
    /**
     * Hits inside a square of 30 dp each way around the ship, edges included; at density 2 that is
     * plus or minus 60 px. handleOffset is written even when the test misses.
     */
    private boolean hitTestCenter(MapView mapView, float sx, float sy, PointF handleOffset) {
        MapView.Projection projection = mapView.getProjection();
        Rect screenRect = projection.getIntrinsicScreenRect();

        int dflt = 22 - projection.getZoomLevel();
        int centerx = shipPoint.x >> dflt;
        int centery = shipPoint.y >> dflt;

        int hitExtent = (int)(30*density2);
        hitRect.set( -hitExtent, -hitExtent, hitExtent, hitExtent );
        handleOffset.set( centerx-screenRect.left - sx, centery-screenRect.top-sy );

        return hitRect.contains( (int)handleOffset.x, (int)handleOffset.y );
    }

    /**
     * Matches only while the handle is still grabbed, inside the touchRadius circle; only a hit
     * writes handleOffset.
     */
    private boolean hitTestRing(MapView mapView, float sx, float sy, PointF handleOffset) {
        if (rotateHandleGrabbed) {
            MapView.Projection projection = mapView.getProjection();
            Rect screenRect = projection.getIntrinsicScreenRect();

            int dflt = 22 - projection.getZoomLevel();
            int centerx = shipPoint.x >> dflt;
            int centery = shipPoint.y >> dflt;

            if (this.isWithinCircle(centerx - screenRect.left, centery - screenRect.top, touchRadius, sx, sy)) {
                handleOffset.set(centerx - screenRect.left - sx, centery - screenRect.top - sy);
                return true;
            }
        }
        return false;
    }


    public GpsFix getCurrentFix() {
        return mapState.nav;
    }


    /**
     * Like updateCenter, but it always recentres, even during user interaction. In COMPASS_MODE it
     * first runs one heading animation step. postInvalidate queues a redraw and may be called from
     * any thread.
     */
    public void activate() {

        this.active = true;
        if (mapState.nav!=null) {
            double lat = mapState.nav.getLatitude() * 57.29577951308232;
            double lon = mapState.nav.getLongitude() * 57.29577951308232;
            geoPoint.setCoordsE6((int)( lat*1E6 ),(int)( lon*1E6 ));

            microsoft.mappoint.TileSystem.LatLongToPixelXY(
                    lat,
                    lon, 22,
                    shipPoint);
            int offset = microsoft.mappoint.TileSystem.MapSize(22) / 2;
            shipPoint.offset(-offset, -offset);

            if (headingLock) {
                animateHeading();
            }

            if ( orientationMode == OrientationMode.COURSE_UP) {
                float rad = (float) mapState.nav.getHeading();
                mapView.setMapOrientation(-(float) Math.toDegrees( rad ));

            }

            controller.setCenter( geoPoint, mapView.getCenterOffset());
        }
        if ( mapView != null ) {
            mapView.postInvalidate();
        }

    }

    /**
     * Clears the drag centre offset, so the map centres normally again.
     */
    public void deactivate() {
        this.active = false;
        mapView.setCenterOffset( new Vec2( 0, 0 ) );
    }

    public boolean isActive() {
        return active;
    }

    public void setShowRings(boolean showRings) {
        this.showRings = showRings;
    }

    public void setShowVector(boolean showVector) {
        this.showVector = showVector;
    }

    public void setShowCurrent(boolean showCurrent) {
        this.showCurrent = showCurrent;
    }

    /**
     * Ring i has a radius of i times the step in pixels; a 1852 m step at 10 m per pixel gives 185
     * px rings. A ringCount of 0 draws nothing.
     */
    private void drawRings(ISafeCanvas mapCanvas, int x, int y, int color) {

        float ringStep = this.ringStep;
        int ringStepInPixels = (int) Math.round(ringStep / metersPerPixel);

        ringPaint.setColor( color);
        for (int ii = 1; ii <= ringCount ; ii++) {
            mapCanvas.drawCircle( x, y, ringStepInPixels*ii, ringPaint );
        }
    }

    /**
     * Converts a value in the given TypedValue unit to pixels with the display metrics; the
     * constructor uses it with millimetres.
     */
    private float dpToPx( int unit, float dp ) {
        return TypedValue.applyDimension( unit, dp, mapView.getContext().getResources().getDisplayMetrics() );
    }

    /**
     * Determines if the bounding box of the segment from A to B overlaps the clip rectangle.
     *
     * @param A     one end of the segment
     * @param B     the other end of the segment
     * @param clip  Rect to clip against
     * @return true if the boxes overlap
     */

    public static boolean intersects(Point A, Point B, Rect clip) {

        // The test only checks bounding boxes and counts the edges, so a diagonal segment passing
        // a corner can still count as overlapping. A(0,0) to B(10,10) against a clip whose left is
        // 10 passes.
        int minX = A.x < B.x ? A.x : B.x;
        int maxX = A.x < B.x ? B.x : A.x;

        int minY = A.y < B.y ? A.y : B.y;
        int maxY = A.y < B.y ? B.y : A.y;

        if (maxX < clip.left)
            return false;
        if (minX > clip.right)
            return false;
        if (maxY < clip.top)
            return false;
        return minY <= clip.bottom;
    }

    /**
     * Any mode other than course-up turns the map back to north. Heading lock is on only in
     * COMPASS_MODE. updateCenter then reapplies the course-up rotation when active.
     */
    public void setOrientationMode(OrientationMode orientationMode) {
        this.orientationMode = orientationMode;
        if (orientationMode != OrientationMode.COURSE_UP) {
            // If we are not course up, set map rotation to north.
            mapView.rotateTo(0, false);
        }
        headingLock =  ( orientationMode == OrientationMode.COMPASS_MODE );

        updateCenter();
    }

    public OrientationMode getOrientationMode() {
        return orientationMode;
    }

    public boolean isHeadingLocked() {
        return headingLock;
    }

    /**
     * True in the modes where the map turns with the heading.
     */
    public boolean isRotating() {
        return orientationMode == OrientationMode.COURSE_UP || orientationMode == OrientationMode.HEAD_UP;
    }

    /**
     * Moves the map orientation toward minus targetHeading in degrees by a fraction of the
     * remaining turn that depends on time, so the motion does not depend on frame rate. A longer
     * gap between frames applies more of the turn, and the first timed frame applies none.
     */
    public void animateHeading() {
        if (targetHeading == Float.MIN_VALUE) return;

        long elapsed;
        long now = System.nanoTime();
        if (lastFrameNanos != -1) {
            elapsed = now - lastFrameNanos;
        } else {
            elapsed = 0;
        }
        lastFrameNanos = now;

        // Part of the remaining turn to apply, depending on the seconds elapsed since the last frame.
        float factor = (float) (1.0 - Math.pow(1.013279e-06f,(double)elapsed/1e9) );
        float rotation = mapView.getMapOrientation();
        float targetDegrees = (float) -Math.toDegrees( targetHeading );
        float distance;
        // take the shorter way round
        if (targetDegrees > rotation) {
            distance = targetDegrees - rotation;

            float reverseTarget = targetDegrees - 360;

            if (!(distance < rotation - reverseTarget)) distance = reverseTarget - rotation;
        } else {
            distance = 360+targetDegrees - rotation;

            if (!(distance < rotation - targetDegrees)) distance = targetDegrees - rotation;
        }

        // A turn starts only when more than 10 degrees remain and then goes on each frame until
        // less than 1 degree remains. In follow mode the map is recentred after every step.
        if (animating || Math.abs(distance) > 10f) {
            if (!animating) {
                animating = true;
            }
            mapView.rotateTo(mapView.getMapOrientation() + distance*factor, false);

            if (mapView.getFollow())
                updateCenter();

            mapView.invalidate();

            if (Math.abs(distance) < 1f)
                animating = false;
        }
    }

    /**
     * Expects radians, because animateHeading converts the value with toDegrees; only
     * animateHeading reads it.
     */
    public void setTargetHeading(float newHeading) {
        targetHeading = newHeading;
    }
    /**
     * Compares squared distances, and points on the circle count as inside.
     */
    private boolean isWithinCircle(int cx, int cy, int radius, float sx, float sy){

        float dx = cx-sx;
        float dy = cy-sy;

        return (( dx*dx) + (dy*dy) )<= (radius*radius);
    }

    /**
     * Holds the current fix shown by the overlay.
     */
    public static class NavHolder {
        /**
         * Read fresh on every draw, update and touch, so changing it takes effect on the next
         * frame; while it is null the overlay draws nothing and does not snap.
         */
        public GpsFix nav = null;
    }

}
