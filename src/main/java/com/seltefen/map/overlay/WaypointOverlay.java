/*
 * Draws the waypoints held by a WaypointManager onto the map and turns touch gestures into
 * selecting, dragging, creating and deleting waypoints while editing is on. loadWaypoints fills
 * allWaypoints. updateDrawList then starts a DrawListTask, which scales and sorts every waypoint
 * into sortedWaypoints and filters the on-screen ones into drawList. It also feeds the shared
 * LabelManager, and when it finishes it sets listReady and invalidates the map. drawTiles and
 * drawSelectedWaypoint paint from those lists. Touch state lives in fields shared by onTouchUp,
 * the DelayedAction timeouts posted on delayHandler, and drawTiles, which sets overDeleteZone each
 * frame. reload must run after construction before anything is drawn, because the constructor
 * leaves initialized false.
 */
package com.seltefen.map.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.map.view.MapView;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.R;
import com.seltefen.util.UnitConverter;
import com.seltefen.waterway.Fairway;
import com.seltefen.waypoint.Waypoint;
import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.WaypointSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Receives map zoom, scroll and orientation events to keep the draw list current, and reports
 * waypoint hits, selections and changes to the parent handler as Message objects.
 */
public class WaypointOverlay extends ProjectionLayer implements MapEventListener {

	/**
	 * Used as the logarithm base in getIconScale, so each step of the computed level changes the
	 * icon scale by a factor of √2.
	 */
	private static final double sqrt2 = Math.sqrt(2.0);

	private MapView mapView;
	private WaypointManager waypoints;
	private View anchorView = null;

	/**
	 * These scratch objects are reused by UI-thread drawing and hit-testing to avoid allocating
	 * per frame; DrawListTask creates its own copies because it runs on another thread.
	 */
	private final org.osmdroid.util.GeoPoint scratchGeo = new org.osmdroid.util.GeoPoint(0, 0);
	private final org.osmdroid.util.GeoPoint scratchGeo2 = new org.osmdroid.util.GeoPoint(0, 0);
	private final Point gpsScreenPoint =  new Point(0, 0);

	private final Point itemScreenPoint =  new Point(0, 0);

	/**
	 * lastTouch keeps the touch-down position for the move threshold, and touchOffset keeps the
	 * gap between the finger and the icon's anchor so that a dragged waypoint does not jump under
	 * the finger.
	 */
	private final PointF lastTouch = new PointF(0, 0);
	private final PointF touchOffset = new PointF(0, 0);

	private GpsFix location;

	/**
	 * These lists form a pipeline: allWaypoints holds everything collected, sortedWaypoints holds
	 * the scaled and sorted subset, and drawList holds the visible part of that subset, capped at
	 * 200.
	 */
	private ArrayList<Waypoint2> allWaypoints;
	private ArrayList<Waypoint2> sortedWaypoints;
	private ArrayList<Waypoint2> drawList;

	/**
	 * listReady gates drawing until a DrawListTask has reported success. listDirty becomes true
	 * once sortedWaypoints has been built for listZoom, and setting it to false forces the next
	 * task to rescale and resort. listZoom and currentZoom start at different values so that they
	 * never match before the first build.
	 */
	private boolean listReady;
	private boolean listDirty;
	private int listZoom = -1;
	private int currentZoom = -2;
	/**
	 * Display density from the resource proxy, used as a multiplier for touch slop, hit tolerance
	 * and icon sizes.
	 */
	private float density4;
	private boolean showLabels;
	private boolean showAllLabels;
	private boolean showDescriptions;
	private final RectF nameBounds = new RectF();
	private final RectF descriptionBounds = new RectF();
	private final RectF labelBounds = new RectF();
	/**
	 * Holds x,y of the bottom-left corner of the anchor view, which is the centre of the delete
	 * zone, after rotation by the map orientation in drawTiles.
	 */
	private float[] labelAnchor;
	/**
	 * Pixel radii computed in the constructor from 12 mm and 15 mm: selectRadius is for
	 * re-grabbing the dragged waypoint, and hitRadius is for the delete circle.
	 */
	private int selectRadius;
	private int hitRadius;
	private UnitConverter.Unit primaryStyle;
	private UnitConverter.Unit secondaryStyle;
	private org.osmdroid.views.safecanvas.SafePaint textPaint;
	private org.osmdroid.views.safecanvas.SafePaint selectedFillPaint;
	private org.osmdroid.views.safecanvas.SafePaint dashedPaint;
	private org.osmdroid.views.safecanvas.SafePaint fillPaint;
	private org.osmdroid.views.safecanvas.SafePaint labelBorderPaint;
	private org.osmdroid.views.safecanvas.SafePaint labelBackgroundPaint;
	private org.osmdroid.views.safecanvas.SafePaint gpsLinePaint;
	private Typeface typeface;
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private DrawListTask drawListTask;
	private NetworkOverlay listener;
	private final LabelManager labelLayer;
	private Drawable deleteIcon;
	private boolean editEnabled;
	/**
	 * True when the waypoint handed to setEditMode is attached or has a route point. It blocks
	 * pendingAdd and limits which waypoints can be dragged.
	 */
	private boolean selectedIsLinked;
	/**
	 * Scroll position at the last draw-list update; onScroll rebuilds only after a move of more
	 * than 10 pixels on either axis.
	 */
	private int lastX;
	private int lastY;

	/**
	 * Waypoint hit by a touch-down that could not be dragged; it is selected
	 * when the touch is released.
	 */
	private Waypoint2 pressedWaypoint;

	/**
	 * The currently selected waypoint will be kept here.
	 */
	private Waypoint2 selectedWaypoint;

	/**
	 * The waypoint that has been touched to start a drag event.
	 */
	private Waypoint2 draggedWaypoint;

	/**
	 * dragging is true once ACTION_MOVE has moved the dragged waypoint. touchActive is true while
	 * that waypoint can be dragged, and it also controls whether the delete circle is drawn.
	 * overDeleteZone is recomputed every frame in drawTiles and read on ACTION_UP. pendingAdd
	 * marks a touch-down on empty map that may create a waypoint on release.
	 */
	private boolean dragging;
	private boolean touchActive;
	private boolean overDeleteZone;
	private boolean tapPending;
	private boolean longPressPending;
	private boolean justSelected;
	private boolean pendingAdd;
	private boolean initialized;
	private int activePointers;

	/**
	 * Per-zoom reference values indexed directly by mapView.getZoomLevel(), each about half of the
	 * previous one. Zoom levels must stay within 0..18 to index this array.
	 */
	private final float[] resolutions = {
			156412f, 78206f, 39103f, 19551f, 9776f, 4888f, 2444f,
			1222f, 610.984f, 305.492f, 152.746f, 76.373f, 38.187f,
			19.093f, 9.547f, 4.773f, 2.387f, 1.193f, 0.596f
	};

	/**
	 * delayHandler is bound to the looper of the thread that built the overlay. It runs
	 * DelayedAction after 3000 ms and carries out-of-memory toasts from the background task back
	 * to that thread. handler is the parent's handler and may be null, in which case no
	 * notifications are sent.
	 */
	private final Handler delayHandler;
	private Handler handler;
	private DelayedAction delayedAction;

/******************************************************* methods *****/

	@Override
	protected void drawTiles(org.osmdroid.views.safecanvas.ISafeCanvas canvas, MapView view, boolean isSnapshot) {
		// Nothing is drawn into snapshots, before a DrawListTask has succeeded, or while reload is
		// collecting waypoints.
		if (isSnapshot) {
			return;
		}

		if (!listReady) {
			return;
		}

		if (!initialized) {
			return;
		}

		MapView.Projection projection = view.getProjection();
		Rect viewRect = projection.getIntrinsicScreenRect();
		// The field is read once into a local because DrawListTask replaces drawList from a
		// background thread; this loop keeps iterating one consistent list.
		ArrayList<Waypoint2> currentList = drawList;

		if (isVisible()) {
			// The loop runs backwards so that entries the comparator puts first (active ones, then
			// higher rotation) are painted last and end up on top.
			for (int index = currentList.size() - 1; index >= 0; --index) {
				Waypoint2 waypoint = currentList.get(index);

				// Attached waypoints are not painted in this loop.
				if (!waypoint.isAttached()) {
					waypoint.exportMicrodegrees(scratchGeo);
					projection.toPixels(scratchGeo, itemScreenPoint);
					drawWaypoint(canvas, waypoint, itemScreenPoint);

					// In edit mode, labels of active waypoints are drawn here. The selected
					// waypoint is skipped because drawSelectedWaypoint draws its enlarged labels.
					if (waypoint.isActive() && showLabels && editEnabled && waypoint != selectedWaypoint) {
						drawLabels(canvas, waypoint, itemScreenPoint, false);
					}
					else if (!waypoint.isActive() && showAllLabels) {

					}
				}
			}
		}

		// The last waypoint is drawn again whether or not the overlay is visible, so it always
		// shows and sits above the others. When a GPS fix exists, a line joins it to the fix
		// position.
		Waypoint2 wp = waypoints.getLastWaypoint();
		if (wp != null) {
			wp.exportMicrodegrees(scratchGeo);
			projection.toPixels(scratchGeo, itemScreenPoint);
			drawWaypoint(canvas, wp, itemScreenPoint);

			if (location != null) {
				// The fix is in radians: multiplying by 180/π and by 1e6 gives microdegrees, so
				// 0.9 rad becomes about 51.566° and then 51566202.
				scratchGeo.setCoordsE6(
				(int) (location.getLatitude() * 57.29577951308232 * 1E06),
				(int) (location.getLongitude() * 57.29577951308232 * 1E06));
				projection.toPixels(scratchGeo, gpsScreenPoint);
				canvas.drawLine(
				itemScreenPoint.x, itemScreenPoint.y,
				gpsScreenPoint.x, gpsScreenPoint.y,
				gpsLinePaint);
			}
		}

		// The delete zone defaults to the view rect. With an anchor view, its on-screen position
		// minus the map's on-screen position, shifted by the view rect origin, gives the anchor's
		// rectangle in map drawing coordinates.
		Rect anchorBounds = viewRect;
		View anchor = anchorView;

		if (anchor != null) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);

			int[] mapLocation = new int[2];
			mapView.getLocationOnScreen(mapLocation);

			anchorBounds = new Rect(
			viewRect.left + location[0] - mapLocation[0],
			viewRect.top + location[1] - mapLocation[1],
			viewRect.left + location[0] - mapLocation[0] + anchorView.getWidth(),
			viewRect.top + location[1] - mapLocation[1] + anchorView.getHeight());
		}

		labelAnchor[0] = anchorBounds.left;
		labelAnchor[1] = anchorBounds.bottom;

		// The corner is rotated by the negative map orientation about the view centre, so it
		// matches the rotated canvas used when the delete circle is drawn.
		Matrix m = new Matrix();
		m.postRotate(-mapView.getMapOrientation(),
		viewRect.centerX(), viewRect.centerY());
		m.mapPoints(labelAnchor);

		if (waypoints.isLoadingDatabases()) {
			textPaint.setTextSize(DisplayUtils.dpToPx(12));
			textPaint.setTextAlign(Paint.Align.CENTER);

			// Baseline = anchor bottom − ((size + 16) / 2 × 3) − 8, using integer division. For a
			// text size of 36 px this is (52 / 2) × 3 + 8 = 86 px above the anchor.
			canvas.drawText(
			"loading waypoints",
			viewRect.exactCenterX(),
			(int)labelAnchor[1] - ((int)textPaint.getTextSize() + 16) / 2 * 3 - 8, textPaint);
		}

		// Checked every frame while dragging: if the dragged icon's screen point lies within
		// hitRadius of the delete-zone centre, the circle turns red and overDeleteZone is set;
		// ACTION_UP then deletes the waypoint.
		if (dragging && draggedWaypoint != null) {
			draggedWaypoint.exportMicrodegrees(scratchGeo);
			projection.toPixels(scratchGeo, itemScreenPoint);

			if (isWithinRadius((int)labelAnchor[0], (int)labelAnchor[1], hitRadius,
			itemScreenPoint.x, itemScreenPoint.y)) {
				fillPaint.setARGB(150, 192, 0, 0);
				overDeleteZone = true;
			}
			else {
				fillPaint.setARGB(150, 192, 192, 192);
				overDeleteZone = false;
			}
		}

		// The delete circle and icon show only while touchActive. The icon fills the circle's
		// upper-right quadrant less a 20% margin: with hitRadius 100 it spans x from ax+5 to ax+80
		// and y from ay−80 to ay−5.
		if (touchActive) {
			canvas.save();

			canvas.rotate(
			-mapView.getMapOrientation(),
			labelAnchor[0], labelAnchor[1]);

			canvas.drawCircle(
			labelAnchor[0], labelAnchor[1],
			hitRadius,
			fillPaint
			);

			deleteIcon.setBounds(
			(int)labelAnchor[0] + 5,
			(int)labelAnchor[1] - hitRadius + (int)(hitRadius * 0.2),
			(int)labelAnchor[0] + hitRadius - (int)(hitRadius * 0.2),
			(int)labelAnchor[1] - 5);

			deleteIcon.draw(canvas.getSafeCanvas());

			canvas.restore();
		}
	}

	/**
	 * Draws the labels of the selected waypoint, enlarged and compensated for
	 * the map rotation.
	 */
	public boolean drawSelectedWaypoint(org.osmdroid.views.safecanvas.ISafeCanvas canvas) {
		MapView.Projection projection = mapView.getProjection();
		Waypoint2 wp = selectedWaypoint;

		if (wp != null && !wp.isAttached()) {
			selectedWaypoint.exportMicrodegrees(scratchGeo);
			projection.toPixels(scratchGeo, itemScreenPoint);

			canvas.save();
			canvas.rotate(-mapView.getMapOrientation(), itemScreenPoint.x,
			itemScreenPoint.y);

			drawLabels(canvas, selectedWaypoint, itemScreenPoint, true);
			canvas.restore();
			return true;
		}

		return false;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Hit test: event coordinates are turned into icon-local coordinates (event minus the
	 * waypoint's screen point) because icon bounds are stored relative to the anchor. The bounds
	 * are widened by 15×density, so density 2 gives a 30 px tolerance. Icons no larger than
	 * 9×density on both sides (18 px at density 2) cannot be hit. offset receives the
	 * finger-to-anchor gap of the hit.
	 */
	public Waypoint2 findWaypointAt(final MapView mapView, float eventX, float eventY, PointF offset) {
		MapView.Projection projection = mapView.getProjection();
		Rect viewRect = projection.getIntrinsicScreenRect();

		Waypoint2 better = null;
		Waypoint2 active = null;

		float minSize = density4 * 9;

		if (isVisible()) {
			for (int index = drawList.size() - 1; index >= 0; --index) {
				Waypoint2 waypoint = drawList.get(index);
				Drawable icon = waypoint.getSymbol().getDrawable();

				if (icon.getBounds().width() <= minSize &&
				icon.getBounds().height() <= minSize) {
					continue;
				}

				waypoint.exportMicrodegrees(scratchGeo);
				projection.toPixels(scratchGeo, itemScreenPoint);

				if (isPointInDrawable(icon,
				-itemScreenPoint.x + viewRect.left + (int)eventX,
				-itemScreenPoint.y + viewRect.top + (int)eventY,
				(int)(density4 * 15))) {
					offset.set(
					itemScreenPoint.x - viewRect.left - eventX,
					itemScreenPoint.y - viewRect.top - eventY);

					// Get active wp.
					if (waypoint == waypoints.getLastWaypoint()) {
						active = waypoint;
						break;
					}

					better = waypoint;
				}
			}
		}
		else {
			// When the overlay is hidden, only the last waypoint, which drawTiles still paints,
			// can be hit.
			Waypoint2 wp = waypoints.getLastWaypoint();

			if (wp == null) {
				return null;
			}

			Drawable icon = wp.getSymbol().getDrawable();

			if (icon.getBounds().width() <= minSize &&
			icon.getBounds().height() <= minSize) {
				return null;
			}

			wp.exportMicrodegrees(scratchGeo);
			projection.toPixels(scratchGeo, itemScreenPoint);

			if (isPointInDrawable(icon,
			-itemScreenPoint.x + viewRect.left + (int)eventX,
			-itemScreenPoint.y + viewRect.top + (int)eventY,
			(int)(density4 * 15))) {
				offset.set(
				itemScreenPoint.x - viewRect.left - eventX,
				itemScreenPoint.y - viewRect.top - eventY);
				active = wp;
			}
		}

		// Return the active waypoint.
		if (active != null) {
			return active;
		}

		// Otherwise return the last other waypoint that was hit, if there is any.
		if (better != null) {
			return better;
		}

		return null;
	}

	public boolean isJustSelected() {
		return justSelected;
	}

	public Waypoint2 getSelectedWaypoint() {
		return selectedWaypoint;
	}

	@Override
	public boolean onTouchMove(MotionEvent e, MapView mapView) {
		// A waypoint under the finger is reported to the parent handler as message 20 carrying its
		// guid, and the event is consumed; otherwise the base class handles it.
		Waypoint2 wp = findWaypointAt(mapView, e.getX(), e.getY(), touchOffset);

		if (wp != null && this.handler != null) {
			Message msg = Message.obtain();
			msg.what = 20;
			msg.obj = wp.getGuid();
			handler.sendMessage(msg);
			return true;
		}

		return super.onTouchMove(e, mapView);
	}

	protected void drawWaypoint(org.osmdroid.views.safecanvas.ISafeCanvas canvas, Waypoint2 waypoint, Point mapCoords) {
		WaypointSymbol symbol = waypoint.getSymbol();

		// The dragged waypoint gets a filled and dashed selection circle of selectRadius, except
		// while a long press is pending.
		if (draggedWaypoint != null &&
		waypoint.getGuid().equals(draggedWaypoint.getGuid()) &&
		!longPressPending) {

			canvas.drawCircle(mapCoords.x, mapCoords.y, selectRadius, selectedFillPaint);
			canvas.drawCircle(mapCoords.x, mapCoords.y, selectRadius, dashedPaint);
		}

		Drawable icon = symbol.getDrawable();
		icon.setBounds(waypoint.getBounds());

		float degrees = 0;

		// Visible symbols are rotated by their own elevation, converted to degrees and negated;
		// other symbols follow the map orientation.
		if (symbol.isVisible()) {
			degrees = -(float) Math.toDegrees(waypoint.getElevation());
		}
		else {
			degrees = mapView.getMapOrientation();
		}

		drawRotatedDrawable(
		canvas.getSafeCanvas(), icon, mapCoords.x, mapCoords.y,/* drawBackground*/ false, degrees);
	}

	@Override
	public boolean onOrientation(OrientationEvent e) {
		updateDrawList(false);
		return false;
	}

	@Override
	public boolean onScroll(ScrollEvent e) {
		// Small scrolls of 10 px or less are ignored, and the reference position moves only when a
		// rebuild is triggered.
		if (Math.abs(e.getX() - lastX) > 10 || Math.abs(e.getY() - lastY) > 10) {
			updateDrawList(false);
			lastX = e.getX();
			lastY = e.getY();
		}
		return false;
	}

	@Override
	public boolean onTouchUp(MotionEvent e, MapView mapView) {
		if (!isEnabled()) {
			return false;
		}

		justSelected = false;

		float eventX = e.getX();
		float eventY = e.getY();

		float dx = 0;
		float dy = 0;

		switch (e.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			lastTouch.set((int)eventX, (int)eventY);
			Waypoint2 wp = findWaypointAt(mapView, eventX, eventY, touchOffset);

			if (wp != null) {
				// && binds tighter than ||: the waypoint is only pressed (selected on release)
				// when editing is off, it is inactive, or a linked waypoint is being edited and
				// this one is neither attached nor routed. Otherwise it becomes draggable at once
				// and any pending timeout is cancelled.
				if (!editEnabled ||
				!wp.isActive() ||
				selectedIsLinked &&
				!wp.isAttached() &&
				wp.getRoutePoint() == null) {

					pressedWaypoint = wp;
				}
				else {
					draggedWaypoint = wp;
					waypoints.setNextWaypoint(wp);
					touchActive = true;
					delayHandler.removeCallbacks(delayedAction);
				}

				return super.onTouchUp(e, mapView);
			}
			else if (isDraggedWaypointHit(mapView, eventX, eventY, touchOffset)) {
				touchActive = true;
				delayHandler.removeCallbacks(delayedAction);
				return true;
			}

			// An empty-map tap may create a waypoint on release, but only when editing an unlinked
			// waypoint. Returning false lets the map pan.
			if (editEnabled && !selectedIsLinked) {
				 pendingAdd = true;
			}

			draggedWaypoint = null;
			touchActive = false;

			return false;

		case MotionEvent.ACTION_MOVE:
			// Travel from the touch-down point, used to cancel a pending add once the finger moves
			// more than 3×density pixels.
			dx = Math.abs(lastTouch.x - eventX);
			dy = Math.abs(lastTouch.y - eventY);

			if (draggedWaypoint != null && touchActive) {
				delayHandler.removeCallbacks(delayedAction);
				// The new position is taken at the finger plus the grab offset. Microdegrees are
				// divided by 1e6 and by 180/π to get radians, the unit setPosition receives here.
				org.osmdroid.util.GeoPoint geoPoint = (org.osmdroid.util.GeoPoint) mapView.getProjection().fromPixels(
				eventX + touchOffset.x, eventY + touchOffset.y);

				// Update the waypoint.
				draggedWaypoint.setPosition(
				geoPoint.getLatitudeE6() / 1e6 / 57.29577951308232,
				geoPoint.getLongitudeE6() / 1e6 / 57.29577951308232);

				// See if the waypoint is linked to a route point.
				if (draggedWaypoint.getRoutePoint() != null) {
					Fairway route = null;
					double position = 0;

					// Get nearest profile section.
					if (listener != null) {
						NetworkOverlay.HitResult hitResult = listener.newHitResult();

						// If a network section lies under the drop point, the route point is
						// profiled onto it and linked to the route's first waypoint. Otherwise,
						// while a GPS fix exists, a waypoint at the fix is added to the route, and
						// only on the first move because dragging is still false then.
						if (listener.findSectionIn(mapView, eventX + touchOffset.x, eventY + touchOffset.y,
						draggedWaypoint.getRoutePoint().getRoute().getMode(), hitResult)) {
							route = hitResult.section;
							position = hitResult.position;

							// Link the route point with the first point of its route.
							draggedWaypoint.getRoutePoint().getRoute().insertStartWaypoint();
							Waypoint nearestLocation = (Waypoint) draggedWaypoint.getRoutePoint().getRoute().getWaypoints().get(0);
							nearestLocation.setPrev(draggedWaypoint.getRoutePoint());
							draggedWaypoint.getRoutePoint().setNext(nearestLocation);
						}
						else if (location != null && !dragging) {
							// Add a point at the current GPS location to the route, once per drag.
							Waypoint gpsLocation = new Waypoint(draggedWaypoint.getRoutePoint().getRoute(),
							location.getLatitude(), location.getLongitude(), "", null, 0.0);

							draggedWaypoint.getRoutePoint().getRoute().getWaypoints().add(gpsLocation);
						}
					}

					// Update the profile point.
					draggedWaypoint.getRoutePoint().setProfile(route, position);
					waypoints.setTrackedRoute(draggedWaypoint.getRoutePoint());
				}

				// Each move highlights the waypoint, notifies the parent with message 22, marks
				// the drag as started and redraws.
				draggedWaypoint.setHighlighted(true);
				notifyWaypointChanged(draggedWaypoint);
				dragging = true;
				mapView.invalidate();
				return true;
			}
			else {
				if (dx > density4 * 3 ||
				dy > density4 * 3) {
					pendingAdd = false;
					draggedWaypoint = null;
					touchActive = false;
					longPressPending = false;
					return super.onTouchUp(e, mapView);
				}
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger means a pinch or pan, so the pending add is dropped.
			pendingAdd = false;
			return super.onTouchUp(e, mapView);

		case MotionEvent.ACTION_UP:
			if (draggedWaypoint != null) {
				// Dropping on the delete zone detaches any route point (stopping navigation and
				// tracking the route's first waypoint), clears tracking if it was the last
				// waypoint, removes it by guid, reloads the lists and resets all drag state.
				if (overDeleteZone == true) {
					if (draggedWaypoint.getRoutePoint() != null) {
						waypoints.stopNavigation();
						waypoints.setTrackedRoute(waypoints.getTrackedRoute().getRoute().getWaypoint(0));
						draggedWaypoint.setRoutePoint(null);
					}

					if (draggedWaypoint == waypoints.getLastWaypoint()) {
						waypoints.clearTrackWaypoint();
						notifyWaypointSelected();
					}

					draggedWaypoint.setHighlighted(false);
					notifyWaypointChanged(draggedWaypoint);
					waypoints.setNextWaypoint(null);
					waypoints.removeWaypoint(draggedWaypoint.getGuid());
					draggedWaypoint = null;
					refresh();
					overDeleteZone = false;
					dragging = false;
					touchActive = false;
					delayHandler.removeCallbacks(delayedAction);
					tapPending = false;
					longPressPending = false;
					mapView.invalidate();
					return false;
				}

				if (touchActive) {
					// A finished drag is saved. Either way, the waypoint stays grabbable for 3000
					// ms, after which DelayedAction action 1 clears the highlight and touchActive.
					if (dragging) {
						waypoints.saveWaypoint(draggedWaypoint);

						if (draggedWaypoint == waypoints.getLastWaypoint()) {
							notifyWaypointSelected();
						}

						dragging = false;
						mapView.invalidate();
					}

					tapPending = false;
					delayedAction.schedule(1, eventX, eventY);
					delayHandler.postDelayed(delayedAction, 3000);
					return false;
				}
			}
			else if (pendingAdd && !tapPending) {
				pendingAdd = false;
				tapPending = false;
				org.osmdroid.util.GeoPoint geoPoint = (org.osmdroid.util.GeoPoint) this.mapView.getProjection().fromPixels(eventX, eventY);

				draggedWaypoint = waypoints.createWaypoint(
				geoPoint.getLatitudeE6() / 1e6 / 57.29577951308232,
				geoPoint.getLongitudeE6() / 1e6 / 57.29577951308232, false);

				waypoints.setNextWaypoint(draggedWaypoint);
				draggedWaypoint.setHighlighted(true);
				notifyWaypointChanged(draggedWaypoint);
                refresh();
				touchActive = true;
				this.mapView.invalidate();
				delayedAction.schedule(1, eventX, eventY);
				delayHandler.postDelayed(delayedAction, 3000);
				return false;
			}

			tapPending = false;

			if (draggedWaypoint != null) {
				// Tapping the selected waypoint again toggles the selection off. Any other tap
				// selects the waypoint and clears the network overlay's selection; justSelected
				// reports this to callers until the next event.
				selectedWaypoint = (selectedWaypoint == draggedWaypoint ? null : draggedWaypoint);

				if (listener != null) {
					listener.clearSelection();
				}

				justSelected = true;
			}
			else if (pressedWaypoint != null) {
				selectedWaypoint = (selectedWaypoint == pressedWaypoint ? null : pressedWaypoint);

				if (listener != null) {
					listener.clearSelection();
				}

				pressedWaypoint = null;
				justSelected = true;
			}

			mapView.invalidate();
			break;
		}

		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent e) {
		// Scales depend on zoom, so listDirty is reset to force the task to rescale and resort
		// rather than only refilter.
		mapView = e.getSource();
		listDirty = false;
		updateDrawList(true);
		return false;
	}

	public void clearSelection() {
		selectedWaypoint = null;
	}

	public void setLocation(GpsFix location) {
		this.location = location;
	}

	// Called by WaypointManager when collecting the waypoints ran out of memory.
	public void setListReady(boolean ready) {
		this.listReady = ready;
	}

	/**
	 * Enables or disables editing. When enabled and a waypoint is given,
	 * that waypoint becomes the one being edited.
	 */
	public void setEditMode(boolean enabled, Waypoint2 waypoint) {
		// Enabling with a waypoint makes it the dragged and next waypoint and arms the 3000 ms
		// timeout. Disabling un-highlights and drops it, stops the timeout and rebuilds the list
		// so that label placement moves back to the label layer.
		editEnabled = enabled;
		selectedIsLinked = false;

		if (editEnabled && waypoint != null) {
			selectedIsLinked = waypoint.isAttached()  || waypoint.getRoutePoint() != null;
			draggedWaypoint = waypoint;
			waypoints.setNextWaypoint(draggedWaypoint);
			delayedAction.schedule(1, 0, 0);
			delayHandler.postDelayed(delayedAction, 3000);
		}

		if (!editEnabled) {
			if (draggedWaypoint != null) {
				draggedWaypoint.setHighlighted(false);
			}

			draggedWaypoint = null;
			waypoints.setNextWaypoint(null);
			touchActive = false;
			delayHandler.removeCallbacks(delayedAction);
			updateDrawList(false);
			mapView.invalidate();
		}
	}

	public void setListener(NetworkOverlay overlay) {
		listener = overlay;
	}

	public void setShowLabels(boolean show) {
		// These setters redraw only when the value actually changes.
		if (show != showLabels) {
 			showLabels = show;
			mapView.invalidate();
		}
	}

	public void setShowAllLabels(boolean show) {
		if (show != showAllLabels)
		{
			showAllLabels = show;
			mapView.invalidate();
		}
	}

	public void setShowDescriptions(boolean show) {
		if (show != showDescriptions)
		{
			showDescriptions = show;
			mapView.invalidate();
		}
	}

	public void refresh() {
		// Reloads with a null context, which is passed on to collectWaypoints.
		reload(null);
	}

	public void reload(Context c) {
		// initialized stays false while collecting so that drawTiles and any task skip the
		// half-filled list. listReady is cleared so nothing draws until the new forced task
		// succeeds, and listDirty is cleared to force a full rescale and sort.
		initialized = false;
		loadWaypoints(c);
		initialized = true;
		listReady = false;
		listDirty = false;
		updateDrawList(true);
	}

	public void setStyles(UnitConverter.Unit primaryStyle, UnitConverter.Unit secondaryStyle) {
		this.primaryStyle = primaryStyle;
		this.secondaryStyle = secondaryStyle;
	}

	/**
	 * Scale = √2^−d, where d = round(log√2(resolution[zoom] / r)) and r is the waypoint's rotation
	 * value. Two named symbols use a fixed r divided by screen density, and "City" shrinks r by
	 * 10%. Example: zoom 12 (38.187) with r 9.547 gives a ratio of 4 and d 4, so the scale is
	 * 0.25. When d ≤ 0 the scale is 1.
	 */
	private float getIconScale(Waypoint2 item) {
			float r = item.getRotation();

			if (item.getSymbol().getName().equals("Marrekrite ligplaats")) {
				r = 6 / Resources.getSystem().getDisplayMetrics().density;
			}
			else if (item.getSymbol().getName().equals("Tijdelijke ligplaats")) {
				r = 14 / Resources.getSystem().getDisplayMetrics().density;
			}

			if (item.getSymbol().getName().equals("City")) {
				r *= 0.9;
			}

			int d = (int)Math.round(Math.log10(resolutions[mapView.getZoomLevel()] / r) / Math.log10(sqrt2));
			if (d > 0) {
				return (float)Math.pow(Math.sqrt(2), -d);
			}

			return 1.0f;
	}

	/**
	 * Inclusive circle test comparing squared distances, so no square root is needed: the offset
	 * (3,4) is inside radius 5.
	 */
	private boolean isWithinRadius(int eventX, int eventY, int targetRadius,
	float centerX, float centerY) {

		final float dx = eventX - centerX;
		final float dy = eventY - centerY;
		return dx * dx + dy * dy <= targetRadius * targetRadius;
	}

	/**
	 * Compares the event with the dragged waypoint's screen point relative to the view rect,
	 * within selectRadius, and on a hit records the grab offset just as findWaypointAt does.
	 */
	private boolean isDraggedWaypointHit(MapView mapView, float x, float y, PointF offset)
	{
		if (draggedWaypoint != null) {
			MapView.Projection projection = mapView.getProjection();
			Rect viewRect = projection.getIntrinsicScreenRect();

			draggedWaypoint.exportMicrodegrees(scratchGeo);
			projection.toPixels(scratchGeo, itemScreenPoint);

			if (isWithinRadius(itemScreenPoint.x - viewRect.left, itemScreenPoint.y - viewRect.top,
			selectRadius, x, y)) {
				offset.set(
				itemScreenPoint.x - viewRect.left - x,
				itemScreenPoint.y - viewRect.top - y);
				return true;
			}
		}

		return false;
	}

	private boolean isPointInDrawable(Drawable icon, int x, int y, int offset)
	{
		// copyBounds returns a new Rect, so widening it leaves the icon's own bounds untouched.
		Rect b = icon.copyBounds();
		b.inset(-offset, -offset);

		return b.contains(x, y);
	}

	private void drawLabels(org.osmdroid.views.safecanvas.ISafeCanvas canvas, Waypoint2 waypoint, Point itemScreenPoint, boolean overScale)
	{
		textPaint.setTextAlign(Paint.Align.LEFT);

		WaypointSymbol symbol = waypoint.getSymbol();
		boolean hasText = false;
		float text1Size = 0;
		float text2Size = 0;

		// The name starts below the icon at the point y plus half the bounds bottom (integer
		// division) plus 5 dp scaled by density.
		float text1LocY = itemScreenPoint.y + waypoint.getBounds().bottom / 2 + DisplayUtils.dpToPx(5) * density4;
		float text1X = 0;
		float text1Width = 0;

		float text2LocY = 0;
		float text2X = 0;
		float text2Width = 0;

		labelBounds.setEmpty();
		float minSize = (float) DisplayUtils.dpToPx(7.0);
		String name = symbol.getName();
		float rotation;

		if (symbol.isVisible() && !name.equals("Brug") && !name.equals("Sluis") && !name.equals("Barriere")) {
			rotation = (float) Math.toDegrees(waypoint.getElevation());
		} else {
			rotation = mapView.getMapOrientation();
		}

		boolean hasName = false;
		boolean hasDescription = false;

		String text = waypoint.getName();

		if (text != null && text.length() > 0) {
			hasName = true;

			// Text size is min(truncated(shape × scale × 1.7), 18) sp. For example, shape 10 and
			// scale 0.5 give 8 sp. Without overScale the pixel size is multiplied by scale again;
			// with overScale it is raised to at least 12 sp and not scaled.
			float textSize = Math.min((int)(symbol.getShape() * waypoint.getScale() * 1.7f), 18);
			text1Size = DisplayUtils.applyDimension(mapView.getContext(), (int) TypedValue.COMPLEX_UNIT_SP, overScale ? Math.max(12, textSize) : textSize);

			if (!overScale) {
				text1Size *= waypoint.getScale();
			}

			// Names that come out at 7 dp or smaller are not drawn. Otherwise nameBounds is filled
			// and the next line moves down by the text size plus 2.5 dp.
			if (text1Size > minSize) {
				textPaint.setTextSize(text1Size);

				float textWidth = textPaint.measureText(text);

				text1X = itemScreenPoint.x - textWidth / 2;
				text1Width = textWidth;

				nameBounds.left = text1X;
				nameBounds.right = text1X + text1Width;
				nameBounds.top = text1LocY;
				nameBounds.bottom = text1LocY + text1Size;

				hasText = true;
				hasName = true;

				text1LocY = (float) (text1LocY + text1Size + DisplayUtils.dpToPx(2.5));
				labelBounds.set(nameBounds);
			}
		}

		String subText = waypoint.getSubname();

		if (subText != null && subText.length() > 0) {
			// The description is sized from the symbol's label position and is not multiplied by
			// scale. It sits directly under the name, and labelBounds grows to cover both.
			float textSize = Math.min((int) (symbol.getLabelPosition() * waypoint.getScale() * 1.7f), 18);

			textSize = DisplayUtils.applyDimension(mapView.getContext(), (int) TypedValue.COMPLEX_UNIT_SP, overScale ? Math.max(12, textSize) : textSize);
			text2Size = textSize;

			if (text2Size > minSize) {
				textPaint.setTextSize(text2Size);
				float textWidth = textPaint.measureText(subText);
				descriptionBounds.left = (text2X = (itemScreenPoint.x - textWidth / 2));
				descriptionBounds.top = (text2LocY = text1LocY);
				descriptionBounds.right = descriptionBounds.left + (text2Width = textWidth);
				descriptionBounds.bottom = text2LocY + text2Size;

				hasDescription = true;

				if (hasName && text1Size > 6) {
					labelBounds.union(descriptionBounds);
				} else {
					labelBounds.set(descriptionBounds);
				}
			}
		}

		// Only the enlarged selected label gets a white translucent background and border: a
		// rounded rectangle padded by 3 dp with 4 dp corners.
		if (overScale && !labelBounds.isEmpty()) {
			float padding = DisplayUtils.dpToPx(3);

			labelBounds.inset(-padding, -padding);

			padding = DisplayUtils.dpToPx(4);

			canvas.drawRoundRect(
				new Rect((int)labelBounds.left, (int)labelBounds.top, (int)labelBounds.right, (int)labelBounds.bottom), padding, padding, labelBackgroundPaint);
			canvas.drawRoundRect(
				new Rect((int)labelBounds.left, (int)labelBounds.top, (int)labelBounds.right, (int)labelBounds.bottom), padding, padding, labelBorderPaint);
		}

		if (hasName) {
			if (text != null && text.length() > 0) {
				if (hasText) {
					textPaint.setTextSize(text1Size);
					textPaint.setColor(symbol.getFillColor());

					textPaint.getFontMetrics(fontMetrics);

					// The baseline is set so that the text's lowest descent touches the bounds
					// bottom.
					canvas.drawText(text,
							nameBounds.left,
							nameBounds.bottom - fontMetrics.bottom,
							textPaint);
				}
			}
		}

		if (hasDescription) {
			if (subText != null && subText.length() > 0) {
				textPaint.setTextSize(text2Size);
				textPaint.setColor(symbol.getLabelColor());

				textPaint.getFontMetrics(fontMetrics);

				canvas.drawText(subText,
						descriptionBounds.left,
						descriptionBounds.bottom - fontMetrics.bottom,
						textPaint);
			}
		}
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateDrawList(boolean forceUpdate) {
		// A still-running task is cancelled when the sorted list is already built or the zoom
		// changed. Otherwise the running task is left to finish and this request is dropped.
		if (drawListTask != null && !drawListTask.isCancelled() && drawListTask.getStatus() != AsyncTask.Status.FINISHED) {
			currentZoom = mapView.getZoomLevel();

			if (listDirty || currentZoom != listZoom) {
				// The DrawListTask has not completed. Cancel it.
				drawListTask.cancel(true);
			} else {
				Log.d("DrawListUpdaterWP", "Working on zoomlist and zoomlevel has not changed. Cancelling draw list update.");
				return;
			}
		}

		// Forced rebuilds clear the label layer under its lock, so stale labels do not survive a
		// zoom or reload.
		if (forceUpdate) {
			// Remove labels.
			synchronized (labelLayer) {
				labelLayer.removeSegmentLabels();
			}
		}

		Log.d("DrawListUpdaterWP", "Updating waypoint draw list.");

		drawListTask = new DrawListTask(mapView, mapView.getWidth(), mapView.getHeight(), forceUpdate, mapView.getContext());

		// From API 11 onward, plain execute runs AsyncTasks one at a time, so the thread pool is
		// used to run this task alongside other tasks.
		if (Build.VERSION.SDK_INT < 11) {
			// Android 2.3
			drawListTask.execute();
		} else {
			// Android 3.0+
			drawListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Message 21 carries the last waypoint and message 22 carries the changed waypoint; both are
	 * sent only when a parent handler was given.
	 */
	private void notifyWaypointSelected() {
		if (this.handler != null) {
			Message msg = Message.obtain();
			msg.what = 21;
			msg.obj = waypoints.getLastWaypoint();
			handler.sendMessage(msg);
		}
	}

	private void notifyWaypointChanged(Waypoint2 wp) {
		if (this.handler != null) {
			Message msg = Message.obtain();
			msg.what = 22;
			msg.obj = wp;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Order: active before inactive, then higher rotation first with NaN after any number, then by
	 * guid so the order is total. Rotations 20 and 8 put the 20 first.
	 */
	private class WaypointComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			Waypoint2 wp1 = (Waypoint2) obj1;
			Waypoint2 wp2 = (Waypoint2) obj2;

			return compareWaypoints(wp1, wp2);
		}

		public int compareWaypoints(Waypoint2 wp1, Waypoint2 wp2) {
			// Active waypoints first.
			if (wp1.isActive() && !wp2.isActive()) {
				return -1;
			} else if (!wp1.isActive() && wp2.isActive()) {
				return 1;
			}

			double wp1rot = wp1.getRotation();
			double wp2rot = wp2.getRotation();

			if (wp1rot < wp2rot || java.lang.Double.isNaN(wp1rot) && !java.lang.Double.isNaN(wp2rot)) {
				return 1;
			} else if (wp1rot > wp2rot || !java.lang.Double.isNaN(wp1rot) && java.lang.Double.isNaN(wp2rot)) {
				return -1;
			} else {
				return wp1.getGuid().compareTo(wp2.getGuid());
			}
		}
	}

	private class DrawListTask extends AsyncTask {
		private MapView mapView;
		private int width;
		private int height;
		private Rect visibleBounds;
		private Context context = null;
		private org.osmdroid.util.BoundingBoxE6 boundingBox;
		private MapView.Projection projection;
		private int zoomLevel;
		private boolean forceRebuild;


		/**
		 * The bounding box and projection are captured on the UI thread at creation, so the
		 * background work uses a snapshot of the view at that moment.
		 */
		public DrawListTask(MapView mapView, int width, int height, boolean isZoom, Context c) {
			this.width = width;
			this.height = height;
			this.mapView = mapView;
			visibleBounds = new Rect();
			this.context = c;
			boundingBox = mapView.getBoundingBox();
			projection = mapView.getProjection();
			forceRebuild = isZoom;
			zoomLevel = WaypointOverlay.this.mapView.getZoomLevel();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return computeDrawList();
		}

		@Override
		protected void onPostExecute(Object param) {
			onResult((Boolean)param);
		}

		protected Boolean computeDrawList(Void... voids) {
			// A zero-size view yields false, so listReady stays unchanged. During reload it yields
			// true without touching the lists.
			if (width == 0 || height == 0) {
				return false;
			}

			if (!initialized) {
				return true;
			}

			// First phase, run only after a zoom or reload: each waypoint's scale is stored on it,
			// and selected symbols are additionally multiplied by density.
			if (!listDirty) {
				ArrayList<Waypoint2> sortedList = new ArrayList<Waypoint2>();

				for (Waypoint2 item : allWaypoints) {
					if (item != null) {
						try {
							WaypointSymbol symbol = item.getSymbol();
							Drawable icon = symbol.getDrawable();

							float scale = getIconScale(item);
							item.setScale(scale);

							if (symbol.isSelected()) {
								scale *= density4;
							}

							int w = (int) (icon.getIntrinsicWidth() * scale);
							int h = (int) (icon.getIntrinsicHeight() * scale);

							// The anchor point of the icon is placed at the waypoint position.
							float xAdjust = symbol.getAnchorX() * scale;
							float yAdjust = symbol.getAnchorY() * scale;

							// Calculate icon bounds.
							visibleBounds.left = -(int) xAdjust;
							visibleBounds.right = visibleBounds.left + w;
							visibleBounds.top = -(int) yAdjust;
							visibleBounds.bottom = visibleBounds.top + h;

							if (item.isAttached()) {
								item.setBounds(visibleBounds);
								sortedList.add(item);
							} else {
								// Unattached icons no larger than 5 dp in either dimension are
								// dropped. Attached ones are always kept.
								if (w > DisplayUtils.dpToPx(5) || h > DisplayUtils.dpToPx(5)) {
									item.setBounds(visibleBounds);
									sortedList.add(item);
								}
							}
						} catch (OutOfMemoryError e) {
							Log.e("Seltefen", e.toString());

							if (this.context != null) {
								delayHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, context.getString(R.string.error_waypoints_out_of_memory), Toast.LENGTH_LONG).show();
									}
								});
							}

							System.gc();
						}

						if (isCancelled()) {
							return false;
						}
					}
				}

				// Once the sorted list is published, listDirty marks it valid for zoomLevel, so
				// later scrolls and rotations only run the second phase.
				Collections.sort(sortedList, new WaypointComparator());
				sortedWaypoints = sortedList;
				listDirty = true;
				listZoom = zoomLevel;
			}


			ArrayList<Waypoint2> sortedList = new ArrayList<Waypoint2>();
			// These are local because this runs off the UI thread and must not share the overlay's
			// scratch objects.
			org.osmdroid.util.GeoPoint scratchGeo = new org.osmdroid.util.GeoPoint(0, 0);
			Point itemScreenPoint = new Point(0, 0);
			Rect viewRect = new Rect();

			try {
				// Iterates a clone under the label layer lock, and labels are updated inside the
				// same lock that updateDrawList uses when clearing them.
				synchronized (labelLayer) {
					@SuppressWarnings("unchecked")
					ArrayList<Waypoint2> l = (ArrayList<Waypoint2>) sortedWaypoints.clone();

					for (Waypoint2 item : l) {
						item.exportMicrodegrees(scratchGeo);

						// && binds tighter than ||: a waypoint is kept when it is inside the
						// captured box and a loaded chart covers it, or whenever it is attached.
						if (boundingBox.contains(scratchGeo) &&
							com.seltefen.chart.ChartManager.getInstance().containsPoint(scratchGeo)
							|| item.isAttached()) {
							projection.toPixels(scratchGeo, itemScreenPoint);

							viewRect.left = item.getBounds().left + itemScreenPoint.x;
							viewRect.right = item.getBounds().right + itemScreenPoint.x;
							viewRect.top = item.getBounds().top + itemScreenPoint.y;
							viewRect.bottom = item.getBounds().bottom + itemScreenPoint.y;

							sortedList.add(item);

							// Active labels go to the label layer only outside edit mode, because
							// drawTiles draws them itself while editing. Inactive ones are
							// labelled when all labels are on or their rotation exceeds 12.
							if (item.isActive()) {
								if (showLabels && !editEnabled) {
									labelLayer.updateSegmentLabel(
									item, viewRect, item.getName(),
									showDescriptions ? item.getSubname() : "",
									item.getSymbol().getShape(),
									item.getSymbol().getLabelPosition());
								}
							} else if (showAllLabels || !showAllLabels && item.getRotation() > 12) {
								labelLayer.updateSegmentLabel(
								item,
								viewRect,
								item.getName(),
								showDescriptions ? item.getSubname() : "",
								item.getSymbol().getShape(),
								item.getSymbol().getLabelPosition());
							}

							// At most 200 waypoints are drawn per update.
							if (sortedList.size() >= 200) {
								break;
							}
						}

						if (isCancelled()) {
							return false;
						}
					}
				}
			} catch (OutOfMemoryError e) {
				Log.e("Seltefen", e.toString());

				if (this.context != null) {
					delayHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, context.getString(R.string.error_waypoints_out_of_memory), Toast.LENGTH_LONG).show();
						}
					});
				}

				System.gc();
			}

			// Published from the background thread; drawTiles reads the reference once per frame.
			drawList = sortedList;

			return true;
		}

		/**
		 * Runs on the UI thread through onPostExecute, which AsyncTask does not call for cancelled
		 * tasks. Success makes drawTiles start painting.
		 */
		protected void onResult(Boolean param) {
			if (param) {
				listReady = true;
				mapView.invalidate();
			}
		}
	}

	private class DelayedAction implements Runnable {
		private int action;
		private float pointX;
		private float pointY;

		/**
		 * Sets the action the next run performs and the screen point it uses. Callers then post
		 * this runnable with a delay.
		 */
		public void schedule(int actionType, float x, float y) {
			action = actionType;
			pointX = x;
			pointY = y;
		}

		@Override
		public void run() {
			if (action == 0) {
				longPressPending = false;

				if (activePointers > 1) {
					return;
				}

				if (draggedWaypoint != null) {
					touchActive = true;
					draggedWaypoint.setHighlighted(true);
					notifyWaypointChanged(draggedWaypoint);
					mapView.invalidate();
				} else if (draggedWaypoint == null) {
					org.osmdroid.util.GeoPoint geoPoint = (org.osmdroid.util.GeoPoint) mapView.getProjection().fromPixels(pointX, pointY);

					draggedWaypoint = waypoints.createWaypoint(
					geoPoint.getLatitudeE6() / 1e6 / 57.29577951308232,
					geoPoint.getLongitudeE6() / 1e6 / 57.29577951308232, false);

					draggedWaypoint.setHighlighted(true);

					refresh();
					touchActive = true;
					mapView.invalidate();
				}
			} else if (action == 1) {
				// Action 1 is the end of the 3000 ms grab window: the waypoint is un-highlighted,
				// the parent is notified, and dragging stops being possible until it is touched
				// again.
				if (draggedWaypoint != null) {
					draggedWaypoint.setHighlighted(false);
					notifyWaypointChanged(draggedWaypoint);
					draggedWaypoint = null;
				}

				touchActive = false;
				mapView.invalidate();
			}
		}
	}

	private void loadWaypoints(Context c) {
		// A running task iterates allWaypoints, so it is cancelled and waypoints.collectWaypoints
		// fills a fresh list, leaving the old one untouched.
		if (drawListTask != null && !drawListTask.isCancelled() &&
		drawListTask.getStatus() != AsyncTask.Status.FINISHED) {
			// The DrawListTask has not completed. Cancel it.
			drawListTask.cancel(true);
		}

		// trimToSize releases spare capacity, since the list is kept until the next reload.
		allWaypoints = new ArrayList<>();
		waypoints.collectWaypoints(c, this, allWaypoints);
		allWaypoints.trimToSize();
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	/************************************************************ class *****/

	public WaypointOverlay(MapView mapView,
	WaypointManager waypoints,
	org.osmdroid.ResourceProxy context,
	UnitConverter.Unit primaryStyle,
	UnitConverter.Unit secondaryStyle,
	Handler parentHandler) {

		super(context);

		handler = parentHandler;
		this.mapView = mapView;
		listener = null;
		this.waypoints = waypoints;
		// The density comes from the resource proxy and scales touch slop, hit tolerance and icon
		// sizes.
		this.density4 = context.getDisplayMetricsDensity();

		showLabels = true;
		showAllLabels = false;
		showDescriptions = true;
		labelLayer = LabelManager.getInstance();

		this.primaryStyle = primaryStyle;
		this.secondaryStyle = secondaryStyle;

		// Millimetre sizes become pixels: 12 mm at 160 dpi is 12 / 25.4 × 160 ≈ 75.6, which rounds
		// to 76 px.
		selectRadius = Math.round(DisplayUtils.applyDimension(
		this.mapView.getContext(), TypedValue.COMPLEX_UNIT_MM, 12.0f));
		hitRadius = Math.round(DisplayUtils.applyDimension(
		this.mapView.getContext(), TypedValue.COMPLEX_UNIT_MM, 15.0f));

		deleteIcon = mapView.getContext().getResources().getDrawable(android.R.drawable.ic_menu_delete);

	// The no-argument Handler binds to the constructing thread's looper, so delayed actions and
	// toasts run on that thread.
	delayHandler = new Handler();
		delayedAction = new DelayedAction();

		activePointers = 0;
		editEnabled = false;
		selectedIsLinked = false;
		tapPending = false;
		longPressPending = false;

		justSelected = false;
		pendingAdd = false;
		draggedWaypoint = null;
		overDeleteZone = false;
		touchActive = false;
		dragging = false;
		pressedWaypoint = null;
		selectedWaypoint = null;

		labelAnchor = new float[2];

		fillPaint = new org.osmdroid.views.safecanvas.SafePaint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setARGB(150, 192, 192, 192);

		typeface = Typeface.create("Helvetica", Typeface.NORMAL);

		textPaint = new org.osmdroid.views.safecanvas.SafePaint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(typeface);

		labelBackgroundPaint = new org.osmdroid.views.safecanvas.SafePaint();
		labelBackgroundPaint.setStyle(Paint.Style.FILL);
		labelBackgroundPaint.setARGB(144, 255, 255, 255);

		labelBorderPaint = new org.osmdroid.views.safecanvas.SafePaint();
		labelBorderPaint.setStyle(Paint.Style.STROKE);
		labelBorderPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
		labelBorderPaint.setARGB(255, 255, 255, 255);

		dashedPaint = new org.osmdroid.views.safecanvas.SafePaint();
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setPathEffect(new org.osmdroid.views.safecanvas.SafeDashPathEffect(new float[] { 5, 5 }, 0, 3));
		dashedPaint.setStrokeWidth(DisplayUtils.dpToPx(1));

		selectedFillPaint = new org.osmdroid.views.safecanvas.SafePaint();
		selectedFillPaint.setStyle(Paint.Style.FILL);
		selectedFillPaint.setARGB(180, 192, 192, 192);

		gpsLinePaint = new org.osmdroid.views.safecanvas.SafePaint();
		gpsLinePaint.setAntiAlias(true);
		gpsLinePaint.setColor(Color.BLUE);
		gpsLinePaint.setStrokeWidth(DisplayUtils.dpToPx(2));

		allWaypoints = new ArrayList<>();
		sortedWaypoints = new ArrayList<>();
		drawList = new ArrayList<>();
		listReady = false;
		listDirty = false;
		// Collects once with no context and then leaves initialized false, so nothing is drawn
		// until reload or refresh runs.
		loadWaypoints(null);
		initialized = false;
	}
}
