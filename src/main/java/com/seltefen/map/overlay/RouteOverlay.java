/*
 * Draws saved routes on a map and lets the user edit the route being worked on by touch. Each draw
 * pass paints the edited route, the navigation route, every other visible open route, and the
 * labels for each point, and it records the screen-space segments it drew. The touch handler uses
 * those segments and the projected points to pick, drag, insert or delete waypoints, and it asks
 * the route manager to recalculate after each change. Drawing and touch handling share state: the
 * selection, the drag flag and the delete-zone flag set during drawing are all read when the
 * finger lifts. A posted task clears the selection a few seconds after an edit.
 */
package com.seltefen.map.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.map.view.MapView;
import com.seltefen.map.view.MapView.Projection;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.route.Chart;
import com.seltefen.route.Cursor2;
import com.seltefen.route.NodeLabel;
import com.seltefen.route.PlannedLeg;
import com.seltefen.route.Segment;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.Resources2;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.Vec2;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.waterway.Fairway;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.RouteNavigator;
import com.seltefen.waypoint.Waypoint;
import com.seltefen.waypoint.WaypointManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Map layer for drawing and editing routes. The field activeRoute holds the route being edited,
 * while getActiveRoute() returns the route the navigator is following; these are separate values
 * and may differ.
 */
public class RouteOverlay extends ProjectionLayer implements MapEventListener
{
	private Context context;
	private WaypointManager routeManager;
    private Route activeRoute;
    /**
     * Segments drawn in the most recent drawTiles pass, in projected pixel coordinates. The list
     * is cleared and rebuilt on every pass, so tap hit-tests see only what was last drawn.
     */
    private ArrayList<SegmentHit> hitSegments;

	private float pixelScale;
	private int deleteRadius;
	/**
	 * Touch radii in pixels, derived from physical millimetres in the constructor so that targets
	 * keep the same size on any screen density.
	 */
	private int hitRadius;

	/**
	 * Scratch objects reused by every projection step. Helpers such as projectRoutePoint leave
	 * their results in screenPointA and screenPointB, and callers read those fields directly, so a
	 * call placed between the two steps would overwrite them.
	 */
	private final org.osmdroid.util.GeoPoint tempGeoPoint = new org.osmdroid.util.GeoPoint(0,0);
	private final Point screenPointA = new Point(0,0);
	private final Point screenPointB = new Point(0,0);

	private org.osmdroid.views.safecanvas.SafePaint backgroundPaint;
	private org.osmdroid.views.safecanvas.SafePaint highlightLinePaint;
	private org.osmdroid.views.safecanvas.SafePaint dashedHighlightPaint;
	private org.osmdroid.views.safecanvas.SafePaint accentLinePaint;
	private org.osmdroid.views.safecanvas.SafePaint selectionFillPaint;
	private org.osmdroid.views.safecanvas.SafePaint dashedOutlinePaint;
	private org.osmdroid.views.safecanvas.SafePaint activeLinePaint;
	private org.osmdroid.views.safecanvas.SafePaint segmentLinePaint;
	private org.osmdroid.views.safecanvas.SafePaint breakLinePaint;
	private org.osmdroid.views.safecanvas.SafePaint selectedRingPaint;
	private Typeface labelTypeface;
	private org.osmdroid.views.safecanvas.SafePaint labelPaint;
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	
	private Drawable deleteIcon;

	/**
	 * Edit-gesture state. pointTouched means the finger holds the selected point, dragging is set
	 * by the first move while it is held, and overDeleteZone is set in drawTiles and acted on at
	 * ACTION_UP.
	 */
	private boolean suppressTap;
	private boolean addPointOnTap;
	private boolean overDeleteZone;
	private boolean dragging;
	private boolean pointTouched;
	private Waypoint selectedPoint;
	private int tapCount;

	/**
	 * Delayed task that either adds a point or releases the current selection; which one it does
	 * depends on the press type set through setPressState.
	 */
	private final LongPressTask longPressRunnable;
	private final Handler longPressHandler;
	private boolean longPressActive;
	private boolean wasLongPress;

	/**
	 * Network overlay used to snap new or moved points onto a waterway section. It may be null, in
	 * which case points are stored without a section.
	 */
	private NetworkOverlay sectionSnapper;
	private MapView mapView;
	private View anchorView;
	
	private boolean showNameLabels;
	private boolean showDistanceLabels;
	private boolean showTimeLabels;

	private UnitConverter.Unit primaryUnit;
	private UnitConverter.Unit secondaryUnit;

	private Handler handler;
	private GpsFix locationSource;
	/**
	 * Position where the current gesture went down, used to tell a pan from a tap.
	 */
	private final PointF touchDownPoint = new PointF(0,0);
	/**
	 * Offset from the touch position to the centre of the touched point. Adding it to later touch
	 * positions keeps the point under the finger at the same relative place instead of jumping to
	 * the fingertip.
	 */
	private final PointF touchOffset = new PointF(0.0f,0.0f);
	private int pointRadius;
	private final int appId;
	/**
	 * When set, drawRouteSegments uses the lighter highlight line for legs with a non-zero index
	 * and rings the legs' route geometry.
	 */
	private boolean alternateStyle = false;

	public RouteOverlay(MapView mapView, WaypointManager routeManager, 
			org.osmdroid.ResourceProxy mc, Context ctx, UnitConverter.Unit primaryUnit, UnitConverter.Unit secondaryUnit, Handler handler)
	{
		super(mc);
		this.context = ctx;
		this.appId = ActivationManager.getInstance().getStoredInt(context.getPackageName(), 
				DeviceId.getDeviceId2(context), context.getResources().getInteger(Resources2.Integers.appid));
		// alternateStyle is derived once from the stored app id and is fixed for the life of the
		// overlay.
		alternateStyle = (appId == 0x11001) || (appId == 0x19003) || (appId == 0x11000) || (appId == 0x19002);
		this.handler = handler;
		this.mapView = mapView;
		this.routeManager = routeManager;
		this.sectionSnapper = null;
		
		this.primaryUnit = primaryUnit;
		this.secondaryUnit = secondaryUnit;

        this.hitSegments = new ArrayList<SegmentHit>();

		this.suppressTap = false;
		this.longPressActive = false;
		this.tapCount = 0;

        this.activeRoute = null;
        this.addPointOnTap = false; // dont add points to start with..
		this.overDeleteZone = false;

		this.selectedPoint = null;
		this.dragging = false;
		this.pointTouched = false;

		// Display density factor. Touch tolerances elsewhere are multiples of it, for example 25 *
		// 2.0 = 50 px for segment and point hits on a density-2 screen.
		this.pixelScale = mc.getDisplayMetricsDensity();
		longPressHandler = new Handler();
        longPressRunnable = new LongPressTask();
        wasLongPress = false;
		
		this.deleteIcon = mapView.getContext().getResources().getDrawable(android.R.drawable.ic_menu_delete);
		// Delete circle 15 mm, point marker 1 mm, selection handle 12 mm, each converted to pixels
		// and rounded.
		this.deleteRadius = Math.round(DisplayUtils.applyDimension(mapView.getContext(), TypedValue.COMPLEX_UNIT_MM, 15));
        this.pointRadius = Math.round(DisplayUtils.applyDimension(mapView.getContext(), TypedValue.COMPLEX_UNIT_MM, 1));
		this.hitRadius = Math.round(DisplayUtils.applyDimension(mapView.getContext(), TypedValue.COMPLEX_UNIT_MM, 12));
		
		this.showNameLabels = true;
		this.showDistanceLabels = true;
		this.showTimeLabels = false;
		
        this.backgroundPaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setARGB(150, 0xc0, 0xc0, 0xc0);
        this.accentLinePaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.accentLinePaint.setColor(Color.BLUE);
        this.accentLinePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        this.selectionFillPaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.selectionFillPaint.setStyle(Paint.Style.FILL);
        this.selectionFillPaint.setARGB(180, 192, 192, 192);
        this.dashedOutlinePaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.dashedOutlinePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 5 px on, 5 px off, used for the dashed outline around the selected
        // point.
        org.osmdroid.views.safecanvas.SafeDashPathEffect e2 = new org.osmdroid.views.safecanvas.SafeDashPathEffect(new float[]{5, 5}, 0, 3);
        this.dashedOutlinePaint.setPathEffect(e2);
        this.dashedOutlinePaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        this.activeLinePaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.activeLinePaint.setColor(Color.BLUE);
        this.activeLinePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        this.activeLinePaint.setAntiAlias(true);
        this.segmentLinePaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.segmentLinePaint.setColor(Color.RED);
        this.segmentLinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.segmentLinePaint.setStrokeWidth((float) DisplayUtils.dpToPx(2.5));
        this.segmentLinePaint.setAntiAlias(true);
        this.breakLinePaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.breakLinePaint.setColor(Color.RED);
        this.breakLinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.breakLinePaint.setStrokeWidth((float) DisplayUtils.dpToPx(2.5));
        this.breakLinePaint.setAntiAlias(true);
        this.highlightLinePaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.highlightLinePaint.setARGB(0xFF, 0xFF, 0xB2, 0xB2);
        this.highlightLinePaint.setAntiAlias(true);
        this.highlightLinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.highlightLinePaint.setStrokeWidth((float) DisplayUtils.dpToPx(2.5));
        this.dashedHighlightPaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.dashedHighlightPaint.setARGB(0xC0, 0xFF, 0x00, 0x00);
        this.dashedHighlightPaint.setPathEffect(new org.osmdroid.views.safecanvas.SafeDashPathEffect(new float[]{5, 5}, 0, 3));
        this.dashedHighlightPaint.setAntiAlias(true);
        
        this.selectedRingPaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.selectedRingPaint.setColor(Color.RED);
        this.selectedRingPaint.setStyle(Paint.Style.STROKE);
        this.selectedRingPaint.setStrokeWidth(5);
        this.selectedRingPaint.setAntiAlias(true);
        
        this.labelTypeface = Typeface.create("Helvetica", Typeface.NORMAL);
        this.labelPaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setTypeface(this.labelTypeface);
	}

    /**
     * Tests whether (x, y), in view coordinates, lies within hitRadius of the selected point. On a
     * hit, result receives the offset from the touch to the point, so a drag can start from the
     * handle around the point and not only from the point itself. Returns false when nothing is
     * selected.
     */
    private boolean isNearSelectedPoint(MapView v, float x, float y, PointF result)
	{
		if (selectedPoint != null)
		{
				// check if touch was on the edit-handle associated with the selected point
				Projection p = v.getProjection();
				Rect visRect = p.getIntrinsicScreenRect();

				selectedPoint.writeTo(tempGeoPoint);
				p.toPixels(tempGeoPoint, screenPointA);
				if (isWithinCircle(screenPointA.x - visRect.left, 
						screenPointA.y - visRect.top, 
						this.hitRadius, x, y))
				{
					// The projected pixel is shifted by the intrinsic rect's left/top so that it
					// lines up with the view-relative touch coordinates.
					result.set(screenPointA.x - visRect.left - x, screenPointA.y - visRect.top - y);
					return true;
				}
		}
		
		return false;
	}
	
	/**
	 * Leaves the GPS position in screenPointA and the navigation target in screenPointB. The
	 * target is the navigator's cursor position when a leg is active; otherwise it is the given
	 * point. This assumes locationSource is non-null, and each caller checks that first.
	 */
	private void projectRoutePoint(Projection p, Waypoint point)
	{
		// projects the current gps position and the route point to screen points.
		LatLong b;
        WaypointManager rm = WaypointManager.getInstance();
        RouteNavigator r = rm.getNavigation();
        Cursor2 cursor = null;
        if (r.getNavState().leg != null)
           cursor = r.getNavState();
        if (cursor != null)
        {
            b = cursor.position;
        }
        else
        {
            b = point.getPosition();
        }

		// The GPS fix is held in radians and is converted to degrees times 1e6. For example, 0.9
		// rad becomes 51.566° and then 51566201.
		tempGeoPoint.setCoordsE6((int)(locationSource.getLatitude()*(180.0/Math.PI)*1E6),
				(int)(locationSource.getLongitude()*(180.0/Math.PI)*1E6));
		p.toPixels(tempGeoPoint, screenPointA);
		DisplayUtils.toLatLng(b, tempGeoPoint);
		p.toPixels(tempGeoPoint, screenPointB);
	}
	
	/**
	 * Draws the lead line from the GPS position to the navigation target in the segment colour.
	 */
	private void drawLeadLine(org.osmdroid.views.safecanvas.ISafeCanvas canvas, Projection p, 
			Waypoint point)
	{
		// draws route from current gps position to last reached route point.
		projectRoutePoint(p, point);
		canvas.drawLine(screenPointA.x, screenPointA.y,
				screenPointB.x, screenPointB.y, this.segmentLinePaint);
	}

	/**
	 * Drawing runs in this order: the edited route, then the navigation route with its lead line
	 * when nothing is being edited, then every other visible open route, and finally, while
	 * dragging, the delete circle in the lower-left corner. The shadow pass draws nothing.
	 */
	@Override
	protected void drawTiles(org.osmdroid.views.safecanvas.ISafeCanvas canvas, MapView mapView, boolean shadow)
	{
		if (shadow)
			return;

		Projection p = mapView.getProjection();
		Rect bestBounds = p.getIntrinsicScreenRect();
        // When an anchor view is set, the corner for the delete circle is taken from that view's
        // position relative to the map view, not from the map's own rect.
        if (anchorView != null)
        {
            int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);
            int[] mapViewPos = new int[2];
            this.mapView.getLocationOnScreen(mapViewPos);
            bestBounds =
                    new Rect(bestBounds.left + loc[0] - mapViewPos[0],
                             bestBounds.top + loc[1] - mapViewPos[1],
                             bestBounds.left + loc[0] - mapViewPos[0] + anchorView.getWidth(),
                             bestBounds.top + loc[1] - mapViewPos[1] + anchorView.getHeight());
        }

        // The screen rect is used to cull segments and labels. Clearing hitSegments here means the
        // hit list matches this frame only.
        Rect visRect = p.getScreenRect();
		hitSegments.clear();


        Route navRoute = getActiveRoute();
        // The edited route is drawn dark green when it is also the navigation route and blue
        // otherwise.
        if (activeRoute != null && activeRoute.getWaypointCount() > 0)
        {
			if (activeRoute == navRoute)
			{
				// Active route is drawn dark green if it is the navigation route
				activeLinePaint.setColor(Color.rgb(0, 120, 0));
			}
			else
			{
				activeLinePaint.setColor(Color.BLUE);
			}
            drawRouteSegments(canvas, p, activeRoute, visRect);
        }

        // The lead line is drawn only for the navigation route, and only when no route is being
        // edited and a GPS source is set.
        if (activeRoute == null && navRoute != null && navRoute.getWaypointCount() > 0)
        {
			activeLinePaint.setColor(Color.rgb(0, 120, 0));
            Waypoint navWaypoint = WaypointManager.getInstance().getNavigation().getCurrentPoint();
            if (navWaypoint != null && locationSource != null)
            {
                drawLeadLine(canvas, p, navWaypoint);
            }
            drawRouteSegments(canvas, p, navRoute, visRect);
        }

		if (isVisible())
		{
			// The navigation route and closed routes are skipped, so only open, visible, non-empty
			// routes are drawn here.
			for (Route r : routeManager.getRoutes())
			{
				activeLinePaint.setColor(Color.BLUE);
				if (r.isVisible() && r != navRoute && !r.isClosed() && r.getWaypointCount() > 0)
					drawRouteSegments(canvas, p, r, visRect);
			}
		}

		// The lower-left corner of the chosen bounds, rotated by the opposite of the map
		// orientation, so the delete circle stays in the visible lower-left corner when the map is
		// turned.
		float[] drawPoint = new float[]{bestBounds.left, bestBounds.bottom};

		// when mapview is rotated we need to start drawing in the region that is 
		// transformed to the lower left corner of the visible map.
		Matrix m = new Matrix();
		// Rotation is about the centre of the screen rect.
		m.postRotate(-this.mapView.getMapOrientation(), visRect.centerX(), visRect.centerY());
		m.mapPoints(drawPoint);

		if (dragging)
		{
			if (this.selectedPoint != null)
			{
				this.selectedPoint.writeTo(tempGeoPoint);
				p.toPixels(tempGeoPoint, screenPointA);

				// The drag enters the delete zone when the dragged point's pixel lies within
				// deleteRadius of that corner. The circle turns red, and ACTION_UP then removes
				// the point.
				if (isWithinCircle((int) drawPoint[0], (int) drawPoint[1], this.deleteRadius, 
						screenPointA.x, screenPointA.y))
				{
					this.backgroundPaint.setARGB(150, 192, 0, 0);
					this.overDeleteZone = true;
				}
				else
				{
					this.backgroundPaint.setARGB(150, 192, 192, 192);
					this.overDeleteZone = false;
				}
			}

			canvas.save();
			canvas.rotate(-this.mapView.getMapOrientation(), drawPoint[0], drawPoint[1]);
			canvas.drawCircle((float) drawPoint[0], (float) drawPoint[1], this.deleteRadius, this.backgroundPaint);

			// shrink the icon a little to make sure it wont touch the circle edges
			deleteIcon.setBounds((int) drawPoint[0] + 5, (int) drawPoint[1] - this.deleteRadius
					+ (int) (this.deleteRadius * 0.2), (int) drawPoint[0] + this.deleteRadius
					- (int) (this.deleteRadius * 0.2), (int) drawPoint[1] - 5);
			deleteIcon.draw(canvas.getSafeCanvas());
			canvas.restore();
		}
	}
	
	/**
	 * Draws one route in two passes. The first pass draws each point's incoming path, either as
	 * the computed legs or as a straight break line, and appends each drawn piece to hitSegments.
	 * The second pass draws the markers and labels for each point. The replacement rect is the
	 * culling rect. The route must have at least one waypoint, because the second pass reads
	 * waypoint 0 unconditionally.
	 */
	private void drawRouteSegments(org.osmdroid.views.safecanvas.ISafeCanvas canvas, Projection p, Route r, Rect replacement)
	{
        PlannedLeg prevLeg;
		NodeLabel prevLabel = null;
		if (r.isReadOnly())
			this.segmentLinePaint.setColor(0x33ff0000);
		else
			this.segmentLinePaint.setColor(Color.RED);
		Waypoint prevPoint = null;
		for (int i = 0; i < r.getWaypointCount(); i++)
		{
			Waypoint w = r.getWaypoint(i);

			NodeLabel nl = w.getRouteData();
            Chart sc = null;
            if (nl != null)
                sc = nl.getToEdge();

            // The computed path is drawn only when the point has been reached by the route
            // calculation and has a chart edge to follow; every other case falls back to the
            // straight segment below.
            if (nl != null && sc != null && nl.getRank() == NodeLabel.REACHED)
			{
                double remaining = 0.0;
                if (prevLabel != null)
                    remaining = prevLabel.getBestIn().getAnchor().distance;
                // Anchor distances are cumulative from the route start, so this point's own share
                // is its distance minus the previous point's. For example, 12.0 minus 7.5 gives
                // 4.5. Shares of 0.001 or less are not drawn.
                double segmentTotal = nl.getBestIn().getAnchor().distance - remaining;
                if (segmentTotal > 0.001)
                {
                    DisplayUtils.toLatLng(sc.getStart().getPosition(), tempGeoPoint);
                    p.toPixels(tempGeoPoint, screenPointA);
                    for( int k = 0 ; k < sc.getSegmentCount(); k++ )
                    {
                        Segment s = sc.getSegment(k);
                        // Walks consecutive leg pairs. A line is drawn only when both legs have
                        // the same parent and their costs differ by at least 0.01; otherwise the
                        // start point just moves forward.
                        prevLeg = s.getLeg(0);
                        for( int j = 1; j < s.getLegCount(); j++ )
                        {
                            PlannedLeg l = s.getLeg(j);
                            // Only pieces that pass this test are recorded as hit segments, and
                            // each is linked to the point it leads into.
                            if (prevLeg.getParent() == l.getParent()
                                    && Math.abs(l.getCost() - prevLeg.getCost()) >= 0.01)
                            {
                                DisplayUtils.toLatLng(l.getPosition(), tempGeoPoint);
                                p.toPixels(tempGeoPoint, screenPointB);
                                if (segmentIntersectsRect(screenPointA, screenPointB, replacement))
                                {
                                    if (
                                            (l.getIndex() > 0 || prevLeg.getIndex() > 0 ) &&
                                            alternateStyle)
                                    {
                                        canvas.drawLine(screenPointA.x, screenPointA.y,
                                                screenPointB.x, screenPointB.y,
                                                this.highlightLinePaint);
                                    }
                                    else
                                    {
                                        canvas.drawLine(screenPointA.x, screenPointA.y,
                                                screenPointB.x, screenPointB.y,
                                                this.segmentLinePaint);
                                    }
                                }
                                SegmentHit sh = new SegmentHit(screenPointA, screenPointB, prevPoint, w);
                                hitSegments.add(sh);
                            }

                            // The end of this piece becomes the start of the next, so the legs
                            // chain into a polyline.
                            screenPointA.set(screenPointB.x, screenPointB.y);

                            // In the alternate style, each leg with a route and an index above 0
                            // whose pixel is on screen gets a dashed ring at its route geometry.
                            // That projection also replaces screenPointA.
                            if( l.getRoute() != null && l.getIndex() > 0 && this.pointInRect(screenPointA, replacement) && alternateStyle)
                            {
                                GeodeticCalibration.ecefToGeoPoint(l.getRoute().getGeometry(), tempGeoPoint);
                                p.toPixels(tempGeoPoint, screenPointA);
                                canvas.drawCircle(screenPointA.x, screenPointA.y, pointRadius*2.5f, this.dashedHighlightPaint);
                            }

                            prevLeg = l;
                        }
                    }
                }
			}
			else
			{
                // straight segment between points without a computed path
                if( i != 0 )
                {
                    // Without a computed path, the previous and current waypoints are joined
                    // directly in breakLinePaint, and the line is still registered for tap
                    // hit-tests.
                    DisplayUtils.toLatLng(r.getWaypoint(i - 1).getPosition(), tempGeoPoint);
                    p.toPixels(tempGeoPoint, screenPointA);

                    DisplayUtils.toLatLng(r.getWaypoint(i ).getPosition(), tempGeoPoint);
                    p.toPixels(tempGeoPoint, screenPointB);

                    if (segmentIntersectsRect(screenPointA, screenPointB, replacement))
                    {
                        canvas.drawLine(screenPointA.x, screenPointA.y,
                                screenPointB.x, screenPointB.y,
                                this.breakLinePaint);
                    }
                    SegmentHit sh = new SegmentHit(screenPointA, screenPointB, prevPoint, w);
                    hitSegments.add(sh);
                }
			}
            prevLabel = nl;
            prevPoint = w;
		}

		// Second pass: each point's label spacing is its pixel distance to the next point. Points
		// whose pixel lies outside the rect are skipped.
		Waypoint prevDrawnPoint = r.getWaypoint(0);
		prevDrawnPoint.writeTo(tempGeoPoint);
		p.toPixels(tempGeoPoint, screenPointA);

		for (int i = 1; i < r.getWaypointCount(); i++)
		{
			Waypoint waypoint = r.getWaypoint(i);
			waypoint.writeTo(tempGeoPoint);
			p.toPixels(tempGeoPoint, screenPointB);

			if (pointInRect(screenPointA, replacement))
			{
				// Euclidean pixel distance. For example, points at (0,0) and (30,40) are 50 px
				// apart.
				double dist = Math.sqrt(Math.pow(screenPointB.x - screenPointA.x, 2)
						+ Math.pow(screenPointB.y - screenPointA.y, 2));

				drawPointLabels(canvas, prevDrawnPoint, screenPointA, dist);
			}

			screenPointA.x = screenPointB.x;
			screenPointA.y = screenPointB.y;

			prevDrawnPoint = waypoint;
		}
		// The last point has no following segment, so NaN is passed. NaN disables label thinning,
		// and this point is drawn without the rect check.
		drawPointLabels(canvas, prevDrawnPoint, screenPointA, Double.NaN);
	}

	/**
	 * Draws one point's marker and its stacked labels under the point. The title (first point
	 * only) comes first, then the index with an optional label, then the distance (points after
	 * the first), then the time (reached points). When spacing is the pixel gap to the next point,
	 * labels wider than that gap are shown only on every n-th point.
	 */
	private void drawPointLabels(org.osmdroid.views.safecanvas.ISafeCanvas canvas, Waypoint prevDrawnPoint, Point pixelPoint,
			double spacing)
	{
		if (prevDrawnPoint == null)
			return;

		if (this.selectedPoint != null && this.selectedPoint == prevDrawnPoint)
		{
            canvas.drawCircle(pixelPoint.x, pixelPoint.y, this.hitRadius, this.selectionFillPaint);
            canvas.drawCircle(pixelPoint.x, pixelPoint.y, this.hitRadius, this.dashedOutlinePaint);
		}

		NodeLabel ra = prevDrawnPoint.getRouteData();
		int rank = NodeLabel.IN_PROGRESS;
		if( ra != null )
        {
            rank = ra.getRank();
        }


        PlannedLeg leg = null;
        if( ra != null )
            leg = ra.getBestIn();

        // The marker ring radius is 1.2 times the 1 mm point radius.
        double drawRadius = pointRadius * 1.2;


        // For the selected point, the ring turns grey when a network section lies under it and red
        // when none does. This needs both sectionSnapper and activeRoute to be non-null whenever a
        // point is selected.
        if ( prevDrawnPoint == selectedPoint )
        {
            if( this.sectionSnapper.hasSectionAt(pixelPoint.x, pixelPoint.y,activeRoute.getMode()) )
                this.selectedRingPaint.setColor(Color.rgb(100, 100, 100));
            else
                this.selectedRingPaint.setColor(Color.RED);
        }
        else
            this.selectedRingPaint.setColor(Color.RED);
        canvas.drawCircle( pixelPoint.x, pixelPoint.y, (float)drawRadius, this.selectedRingPaint);
		
		// Rows stack downward from 10 px below the ring, with 5 px added after each row.
		float top = pixelPoint.y + (float) drawRadius + 10;
        RectF rect = new RectF();
 
        RectF boundingRect = new RectF();
		RectF measuredRect = new RectF();
		RectF temp = new RectF();
        RectF timeRect = new RectF();
		
		String text = "";
        String title = "";
		int pointIndex = prevDrawnPoint.indexInRoute();
		float titleTextSize = 0;
		// Only the first point shows the route name, and only when the name is non-empty.
		if (showNameLabels && pointIndex == 0)
		{
			title = prevDrawnPoint.getRoute().getName();
			if (title != null && title.length() > 0)
			{
				int unit = TypedValue.COMPLEX_UNIT_SP;
				titleTextSize = DisplayUtils.applyDimension(mapView.getContext(), unit, 12);
				this.labelPaint.setTextSize(titleTextSize);
				float textWidth = this.labelPaint.measureText(title);
				
				measuredRect.left = pixelPoint.x - textWidth / 2;
				measuredRect.right = measuredRect.left + textWidth;
				measuredRect.top = top;
				measuredRect.bottom = measuredRect.top + titleTextSize;
				
				// textpadding
				top += titleTextSize + 5;
				
				boundingRect.set(measuredRect);
			}
		}

        // The index is 1-based, so the first point reads "1", or "1: label" when it has a label.
        text = Integer.toString(pointIndex + 1);

        String waypointLabel = prevDrawnPoint.getLabel(false);
        if (waypointLabel.length() > 0)
            text = text + ": " +waypointLabel;

        float indexTextsize = 0;
        if (text.length() > 0)
        {
            indexTextsize = DisplayUtils.applyDimension(mapView.getContext(), TypedValue.COMPLEX_UNIT_SP, 12);
            this.labelPaint.setTextSize(indexTextsize);
            float textWidth = this.labelPaint.measureText(text);

            rect.left = pixelPoint.x - textWidth / 2;
            rect.top = top;
            rect.right = rect.left + textWidth;
            rect.bottom = rect.top + indexTextsize;

            top += indexTextsize + 5;
            
            // boundingRect grows to cover every row measured so far.
            if (title != null && title.length() > 0)
            	boundingRect.union(rect);
            else
            	boundingRect.set(rect);
        }
		
        float distTextSize = 0;
		String distances = null;
		if (showDistanceLabels && pointIndex > 0)
		{
			if (leg != null)
			{
				// The remaining distance starts as the point's cumulative distance from the route
				// start. While navigating, the distance already covered is subtracted: the active
				// leg's cumulative distance minus the navigator's remaining distance. For example,
				// 10000 − (6000 − 1500) = 5500.
				double remaining = leg.getAnchor().distance;
				Route route = this.getActiveRoute();
				RouteNavigator nav = WaypointManager.getInstance().getNavigation();
				Waypoint active = route != null ? nav.getCurrentPoint() : null;

				if (active != null)
				{
                    NodeLabel activeLabel = active.getRouteData();
                    if( activeLabel != null )
                    {
                        PlannedLeg activeLeg = activeLabel.getBestIn();
                        if (activeLeg != null)
                        {
                            double startDist = activeLeg.getAnchor().distance;

                            startDist -= nav.getRemaining();
                            double deltaDist = startDist;

                            remaining -= deltaDist;
                        }
                    }
				}
				// Formatted in the primary and secondary units. Points after the first that have
				// no incoming leg show "---".
				distances = UnitConverter.format(remaining, primaryUnit, secondaryUnit);
			}
			else
				distances = "---";

            distTextSize = DisplayUtils.applyDimension(mapView.getContext(), TypedValue.COMPLEX_UNIT_SP, 12);
            this.labelPaint.setTextSize(distTextSize);
            float textWidth = this.labelPaint.measureText(distances);

            temp.left = pixelPoint.x - textWidth / 2;
            temp.right = temp.left + textWidth;
            temp.top = top;
            temp.bottom = top + distTextSize;
            top += distTextSize + 5;

            boundingRect.union(temp);
        }
		float timeTextSize = 0;
        String times = null;
        if (showTimeLabels && rank == NodeLabel.REACHED)
        {
            if (leg != null)
            {
                long timestamp = leg.getAnchor().time;
                Date date = new Date(timestamp);
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                // The last point, or a point whose next point falls on another day, gets the
                // weekday and date before the time.
                if( prevDrawnPoint.getNext() == null || startsNewDay(prevDrawnPoint) )
                {
                    android.text.format.DateFormat.getDateFormat(context);
                    times = android.text.format.DateFormat.format("EEE d MMM",date) + " " + timeFormat.format(date);
                }
                else
                    times = timeFormat.format(date);
            }
            else
                times = "---";

            timeTextSize = DisplayUtils.applyDimension(mapView.getContext(), TypedValue.COMPLEX_UNIT_SP, 11);
            this.labelPaint.setTextSize(timeTextSize);
            float textWidth = this.labelPaint.measureText(times);

            timeRect.left = pixelPoint.x - textWidth / 2;
            timeRect.right = timeRect.left + textWidth;
            timeRect.top = top;
            timeRect.bottom = top + timeTextSize;

            boundingRect.union(timeRect);
        }

        this.labelPaint.getTextSize();
        canvas.save();
        // The canvas is turned back around the point so that labels stay upright on a rotated map.
        // The restore at the end undoes this.
        if (mapView.getMapOrientation() != 0)
        {
            canvas.rotate(-mapView.getMapOrientation(),
                    pixelPoint.x, pixelPoint.y);
        }
        if (title != null && title.length() > 0)
		{
			this.labelPaint.setTextSize(titleTextSize);
			this.labelPaint.setColor(Color.BLACK);
			this.labelPaint.getFontMetrics(this.fontMetrics);

			// when the text is wider than the segment, only every n-th label is drawn
			if (Double.isNaN(spacing)
					|| pointIndex % (int) ((this.labelPaint.measureText(title) / spacing) + 1) == 0)
			{
				canvas.drawText(title, measuredRect.left, 
						measuredRect.bottom - this.fontMetrics.bottom, this.labelPaint);
			}
		}
		if( text.length() > 0 )
        {
            // Thinning: for example, with the text size at 36 px and spacing at 15 px, (int)(36/15
            // + 1) = 3, so only indices 0, 3, 6 and so on are drawn. Index, distance and time rows
            // are hidden when the route is marked selected.
            if ((Double.isNaN(spacing) || pointIndex % (int) ((indexTextsize / spacing) + 1) == 0)
                    && prevDrawnPoint.getRoute().selected == false)
            {
                this.labelPaint.setTextSize(indexTextsize);
                this.labelPaint.setColor(Color.BLACK);
                this.labelPaint.getFontMetrics(this.fontMetrics);

                canvas.drawText(text, rect.left, rect.bottom - this.fontMetrics.bottom, this.labelPaint);
            }
        }

        if (distances != null && distances.length() > 0 && prevDrawnPoint.getRoute().selected == false)
        {
            this.labelPaint.setTextSize(distTextSize);
            this.labelPaint.setColor(Color.BLACK);
            this.labelPaint.getFontMetrics(this.fontMetrics);

            // The distance row is thinned the same way, using the width of its own text.
            if (Double.isNaN(spacing)
                    || pointIndex % (int) ((this.labelPaint.measureText(distances) / spacing) + 1) == 0)
                canvas.drawText(distances, temp.left, temp.bottom - this.fontMetrics.bottom, this.labelPaint);
        }

        if (times != null && times.length() > 0 && prevDrawnPoint.getRoute().selected == false)
        {
            this.labelPaint.setTextSize(timeTextSize);
            this.labelPaint.setColor(Color.BLACK);
            this.labelPaint.getFontMetrics(this.fontMetrics);

            if (Double.isNaN(spacing)
                    || pointIndex % (int) ((this.labelPaint.measureText(times) / spacing) + 1) == 0)
                canvas.drawText(times, timeRect.left, timeRect.bottom - this.fontMetrics.bottom, this.labelPaint);
        }
        canvas.restore();
    }
	
	public boolean isDragging()
	{
		return this.dragging;
	}
	  
    /**
     * Returns the end point of a segment from the last draw that lies within 25 × pixelScale of
     * the touch, or null. With visibleOnly set, only segments of closed routes are tested. The
     * list is searched from the end, so segments drawn later take precedence, and segments of a
     * route marked selected are never returned.
     */
    public Waypoint findHitSegmentPoint(MapView v, float x, float y, boolean visibleOnly)
    {
    	Projection p = v.getProjection();
        Rect visRect = p.getIntrinsicScreenRect();

        Vec2 a = new Vec2();
        Vec2 b = new Vec2();
		// The touch is shifted by the intrinsic rect's left/top into the same projected pixel
		// space that the stored segments use.
		Vec2 pointPosition = Vec2.of( visRect.left + x, visRect.top + y);
		DoubleValue result = new DoubleValue();
		for (int i = this.hitSegments.size()-1; i >= 0; --i)
    	{
    		SegmentHit seg = this.hitSegments.get(i);
			if (!visibleOnly || seg.routePoint.getRoute().isClosed())
			{
			a.setFromPoint(seg.startPoint);
			b.setFromPoint(seg.endPoint);

			// get the distance of the point to the segment line formed 
			// by two drawn points.
			double distance = GeometryUtils.distanceToSegment(a, b, 
					pointPosition, result);
			if( distance < this.pixelScale*25  )
			{
				if (seg.routePoint.getRoute().selected == false)
					return seg.routePoint;
			}
			}
    	}
    	return null;
    }
    
    /**
     * Returns the navigation target when the touch lies near the lead line from the GPS position
     * to that target. It reuses the endpoints that projectRoutePoint leaves in the scratch points.
     * Returns null when the navigator has no current point, there is no GPS source, or the
     * target's route is marked selected.
     */
    public Waypoint findActivePoint(MapView v, float x, float y)
    {
    	Projection p = v.getProjection();
        Rect visRect = p.getIntrinsicScreenRect();

        Vec2 a = new Vec2();
        Vec2 b = new Vec2();
		Vec2 pointPosition = Vec2.of( visRect.left + x, visRect.top + y);
		DoubleValue result = new DoubleValue();

		// if now navigating, check if the active segment is hit
        Waypoint current = null;
        if( WaypointManager.getInstance().getNavigation()!= null)
           current = WaypointManager.getInstance().getNavigation().getCurrentPoint();
		if (current != null && locationSource != null)
		{
			projectRoutePoint(p, current);
    		a.setFromPoint(this.screenPointA);
    		b.setFromPoint(this.screenPointB);
		
			// get the distance of the touch-point to the segment line formed 
			// by two drawn points.
			double distance = GeometryUtils.distanceToSegment(a, b, 
					pointPosition, result);
			if( distance < this.pixelScale*25  )
			{
				if (current.getRoute().selected == false)
					return current;
			}
		}
		return null;
    }

    /**
     * The route the navigator is following, or null when there is no navigator; this is not the
     * edited route held in the field activeRoute.
     */
    public Route getActiveRoute()
    {
        return WaypointManager.getInstance().getNavigation() != null ?
                WaypointManager.getInstance().getNavigation().getRoute() :
                null;
    }

    /**
	 * Find a point of a route that is hit by a touch event
	 * 
	 * @param v the map view
	 * @param x touch x position
	 * @param y touch y position
	 * @param visibleOnly only check closed routes
	 * @param touchOffset receives the offset of the hit point to the touch position
	 * @return null if no point was hit
	 */
	public Waypoint findTouchedPoint(MapView v, float x, float y, boolean visibleOnly, PointF touchOffset)
	{
		// Routes are searched in manager order, and within each route in point order, so the first
		// point inside the square tolerance wins.
		Projection p = v.getProjection();
		Rect visRect = p.getIntrinsicScreenRect();

		for (Route r : this.routeManager.getRoutes())
		{
            // With visibleOnly set, only closed routes are searched.
            if (visibleOnly && r.isClosed() == false)
                continue;

			if (!r.isVisible())
				continue;

			// A route takes part only when the layer is visible, or when the route is the
			// navigation route or is closed.
			if (!(isVisible() || r == getActiveRoute() || r.isClosed()))
				continue;

			for (int j = 0; j < r.getWaypointCount(); j++)
			{
				Waypoint rp = r.getWaypoint(j);

				rp.writeTo(tempGeoPoint);
				p.toPixels(tempGeoPoint, screenPointA);

				// The offset from the point to the touch is tested against a square of half-side
				// 25 × pixelScale. For example, 50 px at density 2.
				if (hitTestRadius(-screenPointA.x + visRect.left + (int) x,
						-screenPointA.y + visRect.top + (int) y, (int) (pixelScale * 25)))
				{
					touchOffset.set(screenPointA.x - visRect.left - x, screenPointA.y
							- visRect.top - y);
					return rp;
				}
			}
		}
		return null;
	}
	

	public void setLocationSource( GpsFix source)
	{
		this.locationSource = source;
	}   
	

	/**
	 * Builds the square from an empty rect expanded by radius on each side, giving (-r, -r, r, r).
	 * Rect.contains excludes the right and bottom edges, so the accepted range is -r to r-1.
	 */
	private boolean hitTestRadius(int hitx, int hity, int radius)
	{
		Rect bounds = new Rect();
		bounds.inset(-radius, -radius);
		Log.d("WP", "Hittest (hitx: " + hitx + ", y: " + hity +")");
		return bounds.contains(hitx, hity);
	}

	/**
	 * True when b is the last point, or when its next point's arrival falls on a different day.
	 * False when either point lacks route data or an incoming leg.
	 */
	private boolean startsNewDay(Waypoint b)
	{
		Waypoint a = b.getNext();
		if (a == null)
			return true;
		
		NodeLabel ra = a.getRouteData();
		NodeLabel rb = b.getRouteData();
		if (ra == null || rb == null)
			return false;
	
		PlannedLeg la = ra.getBestIn();
		PlannedLeg lb = rb.getBestIn();
		if (la == null || lb == null)
			return false;
		
		Date timeOfDayA = new Date(la.getAnchor().time);
		Date timeOfDayB = new Date(lb.getAnchor().time);
		return !DisplayUtils.isSameDay(timeOfDayB, timeOfDayA);
	}


	/**
	 * Bounding-box overlap test, so it can also report true for a diagonal line whose box touches
	 * the rect while the line itself misses it. Points on an edge count as overlapping.
	 */
	private boolean segmentIntersectsRect(Point a, Point b, Rect r)
	{
		int x1, x2, y1, y2;
		if( a.x < b.x )
		{
			x1 = a.x; x2 = b.x;
		}
		else
		{
			x1 = b.x; x2 = a.x;
		}
		if( a.y < b.y )
		{
			y1 = a.y; y2 = b.y;
		}
		else
		{
			y1 = b.y; y2 = a.y;
		}

		if( x2 < r.left  )
			return false;
		if( x1 > r.right )
			return false;
		if( y2 < r.top    )
			return false;
		if( y1 > r.bottom )
			return false;
		return true;
	}

    /**
     * Inclusive on all four edges.
     */
    private boolean pointInRect(Point point, Rect sr)
    {
        return point.x >= sr.left && point.x <= sr.right && point.y >= sr.top && point.y <= sr.bottom;
    }

	/**
	 * Handles the whole edit gesture, not only the lift, and does nothing when no route is being
	 * edited. A true return consumes the event. Other cases either defer to the superclass or
	 * return false, which lets the map pan or handle taps.
	 */
	@Override
	public boolean onTouchUp(MotionEvent event, MapView mapView)
	{
		if (activeRoute == null)
			return false;

		float x = event.getX();
		float y = event.getY();

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_UP:
				// ACTION_UP either deletes the held point if it was dropped in the delete zone, or
				// finishes a move, or inserts a new point for a plain tap that began away from any
				// point.
				this.wasLongPress = false;

					Waypoint moveOutcome = this.selectedPoint;
					this.dragging = false;

					double toSegmentPosition = 0;
					if (moveOutcome != null)
					{
                        // overDeleteZone was set by drawTiles during the drag, so a drop counts as
                        // a delete only if a frame was drawn with the point inside the circle.
                        if (this.overDeleteZone)
						{
                            activeRoute.removeWaypoint(this.selectedPoint);
							this.selectedPoint = null;
							this.overDeleteZone = false;
							this.pointTouched = false;
							this.longPressHandler.removeCallbacks(longPressRunnable);
							this.suppressTap = false;

							routeManager.calcRoute(activeRoute);
							mapView.invalidate();
							return true;
						}
						else if (this.pointTouched)
						{
							// On drop, the point is re-snapped using the touch position plus the
							// offset, which is where the point was drawn. With no section found,
							// it keeps a null section at position 0.
							Fairway newSegment = null;
                            if( this.sectionSnapper != null )
                            {
                                NetworkOverlay.HitResult result = sectionSnapper.newHitResult();
                                if( this.sectionSnapper.findSectionIn(mapView, x + touchOffset.x, y + touchOffset.y,
                                        activeRoute.getMode(), result) )
                                {
                                    newSegment = result.section;
                                    toSegmentPosition = result.position;
                                }
                            }
						    this.selectedPoint.setProfile(newSegment, toSegmentPosition);

							routeManager.calcRoute(activeRoute);

							// Keeps the point selected for 3 s after the edit, then the
							// press-type-1 task releases it.
							this.longPressRunnable.setPressState(1, x, y);
							this.longPressHandler.postDelayed(longPressRunnable, 3 * 1000);
							this.suppressTap = false;
							mapView.invalidate();
							return false;
						}
					}
					else
					{
						if (addPointOnTap)
						{
							if (!this.suppressTap)
							{
								// The map position is read before the tap flags are cleared.
								org.osmdroid.util.GeoPoint p = (org.osmdroid.util.GeoPoint) mapView.getProjection().fromPixels(x, y);
								this.suppressTap = false;
								this.addPointOnTap = false;

								// Looks for a closed route's segment under the tap. The new point
								// is inserted at the index of that segment's end point, which
								// places it between the segment's two ends. When no segment is
								// hit, the point is appended.
								Waypoint after = this.findHitSegmentPoint(mapView, x, y, true);
								
								Fairway section = null;
								if (this.sectionSnapper != null)
                                {
                                    NetworkOverlay.HitResult result =
                                            this.sectionSnapper.newHitResult();
                                    if( this.sectionSnapper.findSectionIn(mapView, x, y, activeRoute.getMode(),result))
                                    {
                                        section = result.section;
                                        toSegmentPosition = result.position;
                                    }
                                }
								
								if (section != null)
									Log.d("RouteOverlay", "Adding new point, section found...");
								
								if (after != null)
								{
                                    int addPos = activeRoute.indexOfWaypoint(after);
                                    // E6 degrees are converted to radians. For example, 51500000
                                    // becomes 51.5° and then about 0.8988 rad.
                                    this.selectedPoint = activeRoute.insertWaypoint(addPos,
                                            ((double) (p.getLatitudeE6() / 1E6)) / 57.2957795130823208, ((double) (p.getLongitudeE6() / 1E6)) / 57.2957795130823208,
                                            "",
											section, toSegmentPosition);
								}
								else
								{
                                    this.selectedPoint = activeRoute.addWaypoint(
                                            ((double) (p.getLatitudeE6() / 1E6)) / 57.2957795130823208, ((double) (p.getLongitudeE6() / 1E6)) / 57.2957795130823208,
                                            "",
											section, toSegmentPosition);
								}

                                routeManager.calcRoute(activeRoute);

								this.pointTouched = true;

								this.longPressRunnable.setPressState(1, x, y);
								this.longPressHandler.postDelayed(longPressRunnable, 3 * 1000);
								this.mapView.invalidate();
								return false;
							}
						}
					}
					this.suppressTap = false;
				break;
			// A second pointer going down ends point adding and passes the event on for
			// multi-touch map gestures.
			case MotionEvent.ACTION_POINTER_1_DOWN:
				this.wasLongPress = true;
				this.addPointOnTap = false;
				return super.onTouchUp(event, mapView);
			case MotionEvent.ACTION_MOVE:

				// dx and dy measure the distance from the press, so a slow pan is seen as well.
				float dx = Math.abs(touchDownPoint.x - x);
				float dy = Math.abs(touchDownPoint.y - y);

				if (this.selectedPoint != null && this.pointTouched)
				{
					this.longPressHandler.removeCallbacks(this.longPressRunnable);
					// The point follows the finger plus the grab offset, and the pending release
					// task is cancelled while the drag lasts.
					org.osmdroid.util.GeoPoint p = (org.osmdroid.util.GeoPoint) mapView.getProjection().fromPixels(
							x + touchOffset.x, y + touchOffset.y);

                    this.selectedPoint.setPosition(((double)(p.getLatitudeE6()/1E6))/57.2957795130823208,
                            ((double)(p.getLongitudeE6()/1E6))/57.2957795130823208);

					this.dragging = true;
					mapView.invalidate();
					return true;
				}
				// A move more than 3 * pixelScale from the press with no point held is a pan, and
				// all edit state is dropped.
				if (dx > this.pixelScale*3 || dy > this.pixelScale*3)
				{
					// A pan drops all edit state, so the finger lifting after a pan neither adds
					// nor moves a point.
					dragging = false;
					this.addPointOnTap = false;
					this.selectedPoint = null;
					this.pointTouched = false;
					this.longPressActive = false;
					return super.onTouchUp(event, mapView);
				}
				break;
			// ACTION_DOWN records where the press began and decides the mode: grab a point of a
			// closed route, grab the handle of the current selection, or arm a tap that adds a
			// point.
			case MotionEvent.ACTION_DOWN:
				this.wasLongPress = false;
				touchDownPoint.set((int) x, (int) y);

				// Fills touchOffset with the offset from the touch to the touched point for use in
				// later moves.
				Waypoint touchedPoint = this.findTouchedPoint(mapView, x, y, true, touchOffset);
				if (touchedPoint != null)
				{
					this.selectedPoint = touchedPoint;
					this.pointTouched = true;
					this.longPressHandler.removeCallbacks(longPressRunnable);
					return super.onTouchUp(event, mapView);
				}
				else if (this.isNearSelectedPoint(mapView, x, y, touchOffset))
				{
					this.pointTouched = true;
					this.longPressHandler.removeCallbacks(longPressRunnable);
					return true;
				}
				else
				{
					// Returning false lets the map pan if the finger moves. ACTION_MOVE then
					// clears addPointOnTap once the movement passes the threshold.
					this.addPointOnTap = true;
					this.selectedPoint = null;
					this.pointTouched = false;
					return false;
				}
		}
		return false;
	}

	/**
	 * Tracks the view that sent the event; returns false so that other listeners still receive
	 * scroll and zoom events.
	 */
	@Override
	public boolean onScroll(ScrollEvent event)
	{
		this.mapView = event.getSource();
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent event)
	{
		this.mapView = event.getSource();
		return false;
	}

	/**
	 * Orientation changes need no handling here, because drawing reads the map orientation on each
	 * pass.
	 */
	@Override
	public boolean onOrientation(OrientationEvent orientation)
	{
		return false;
	}


    /**
     * Sets the route to edit. When the route changes and a point is given, that point is selected
     * and released after 3 s. Clearing the route drops any selection and cancels the pending
     * release.
     */
    public void setActiveRoute(Route route, Waypoint pt)
	{
        if (route != activeRoute)
        {
            this.activeRoute = route;

            if (pt != null)
            {
                this.selectedPoint = pt;
                this.pointTouched = true;
                this.suppressTap = false;
                this.longPressRunnable.setPressState(1, 0.0f, 0.0f);
                this.longPressHandler.postDelayed(longPressRunnable, 3 * 1000);
                mapView.invalidate();
            }
        }

       	// This runs even when the route is unchanged, so passing null twice still clears the
       	// selection.
       	if (this.activeRoute == null)
       	{
       		this.selectedPoint = null;
        	this.longPressHandler.removeCallbacks(this.longPressRunnable);
       	}
	}

	public void setSectionSnapper(NetworkOverlay sectionSnapper)
	{
		this.sectionSnapper = sectionSnapper;
	}
	
	public void setLabelVisibility(boolean showNames, boolean showDistances, boolean showTimes)
	{
		this.showNameLabels = showNames;
		this.showDistanceLabels = showDistances;
		this.showTimeLabels = showTimes;
	}

	public void setUnits(UnitConverter.Unit primaryUnit, UnitConverter.Unit secondaryUnit)
	{
		this.primaryUnit = primaryUnit;
		this.secondaryUnit = secondaryUnit;
	}

	public void setAnchorView(View view)
	{
		this.anchorView = view;
	}

	public void setShowDistances(boolean showDistances)
	{
		this.showDistanceLabels = showDistances;
	}

	/**
	 * Inclusive distance test; the result is compared as squared values, so no square root is
	 * taken.
	 */
	private boolean isWithinCircle(int centerX, int centerY, int radius, float x, float y)
	{
		float dx = centerX - x;
		float dy = centerY - y;
		return dx * dx + dy * dy <= radius * radius;
	}


	/**
	 * One drawn piece of a route in projected pixels, together with the waypoints it runs from and
	 * to. Copies of the points are stored because the scratch points are overwritten right after.
	 */
	private class SegmentHit
	{
		Point startPoint;
		Point endPoint;
		final Waypoint previousRoutePoint;
		final Waypoint routePoint;
		
		SegmentHit(Point a, Point b, Waypoint prev, Waypoint curr)
		{
			startPoint = new Point(a);
			endPoint = new Point(b);
			previousRoutePoint = prev;
			routePoint = curr;
		}
	}

	/**
	 * Task posted with a delay through longPressHandler. Type 0 adds a point at the press position
	 * when nothing is selected. Type 1 clears the selection and the held flag. Each call to
	 * setPressState in this class passes type 1.
	 */
	private class LongPressTask implements Runnable
	{
        private float pressX;
        private float pressY;
        private int pressType;

		@Override
		public void run()
		{
		    // Type 0 uses the stored press pixel. It needs activeRoute to be non-null, and it is
		    // skipped when tapCount exceeds 1.
		    if (pressType == 0)  // Longpress on map -> add point
            {
                longPressActive = false;

                if (tapCount > 1)
                    return;

                if (selectedPoint == null)
                {
                    org.osmdroid.util.GeoPoint p = (org.osmdroid.util.GeoPoint) mapView.getProjection().fromPixels(pressX, pressY);

                    Fairway newSegment = null;
                    double fromSectionPosition = 0;
                    if( sectionSnapper != null )
                    {
                        NetworkOverlay.HitResult result = sectionSnapper.newHitResult();
                        if( sectionSnapper.findSectionIn(mapView, pressX, pressY, activeRoute.getMode(), result))
                        {
                            newSegment = result.section;
                            fromSectionPosition = result.position;
                        }
                    }

                    if (newSegment != null)
                        Log.d("RouteOverlay", "RPTouchLong new routepoint, section found...");

                    // Appended at the route's end, then the route is recalculated.
                    selectedPoint = activeRoute.addWaypoint(
                            ((double)(p.getLatitudeE6()/1E6))/57.2957795130823208, ((double)(p.getLongitudeE6()/1E6))/57.2957795130823208,
                            "",
                            newSegment, fromSectionPosition);


                    routeManager.calcRoute(activeRoute);
                }

                pointTouched = true;
                mapView.invalidate();
            }
            else if (pressType == 1)
            {
                // Type 1 ends the post-edit hold so that the next tap is treated as a fresh
                // gesture.
                if (selectedPoint != null)
                {
                    selectedPoint = null;
                }

                pointTouched = false;
                mapView.invalidate();
            }
		}

        /**
         * The press type and press position must be set before the task is posted, because run
         * reads them only when it fires.
         */
        void setPressState(int type, float x, float y)
        {
            pressType = type;
            pressX = x;
            pressY = y;
        }
	}


}
