/*
 * Keeps a list of the AIS targets that belong in the current map view and draws them. The list is
 * rebuilt on an AsyncTask whenever the map scrolls or zooms, and also when a draw happens before
 * any filter pass has finished. Each pass reads the service's targets through
 * MainActivity.instance and drops targets that are too old. It can also drop targets that are too
 * slow or too far from own position. It keeps targets whose position, or for lost targets any
 * trail point, lies in the view's bounding box. Drawing hands each kept target to a renderer
 * cached by MMSI, and a touch that hits a target posts it to the handler.
 */
package com.seltefen.map.overlay;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.seltefen.map.view.MapView;
import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.stais.TargetCache;
import com.seltefen.stais.TargetRenderer;
import com.seltefen.stnmea.AisTarget;
import com.seltefen.stnmea.TrackStyle;
import com.seltefen.services.StService;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.UnitConverter;

import java.util.ArrayList;

public class AisTargetLayer extends ProjectionLayer implements MapEventListener {
		/**
		 * Replaced as a whole by the background filter pass. drawTiles iterates over a copy of it,
		 * while findTargetAt reads whatever list is current.
		 */
		private ArrayList<AisTarget> visibleTargets;
		/**
		 * Becomes true once a filter pass completes. While it is false, drawTiles starts a filter
		 * instead of drawing.
		 */
		private boolean needsRefresh;
		private org.osmdroid.views.safecanvas.SafePaint linePaint;
		/**
		 * Compared with speed over ground only when filterBySpeed is set. The default of -0.1 lets
		 * stationary targets with speed 0 through.
		 */
		private float minSpeed;
		private MapView mapView;

		/**
		 * Holds the latest filter pass. refreshTargets cancels it if it is still running before
		 * starting a new one.
		 */
		private TaskFilter filterTask;
		private Handler handler;
		private float textSize = 10f;

		private org.osmdroid.views.safecanvas.SafePaint labelPaint;

		private UnitConverter.Unit speedUnit = UnitConverter.Unit.MPS;

		public boolean filterBySpeed;

        /**
         * Default 360000 ms, which is 6 minutes. Targets whose last update is this old or older
         * are filtered out.
         */
        private int maxAgeMs = 360000;

		public boolean showTargets = true;

		public boolean showVectors;

		public boolean showPredicted;

		public boolean touchable;

		public boolean showLabels;

		/**
		 * Reused for every target in findTargetAt, so its contents only hold for one loop
		 * iteration.
		 */
		private final org.osmdroid.util.GeoPoint scratchPoint = new org.osmdroid.util.GeoPoint(0,0);

		private final TrackStyle trackStyle;

		/**
		 * Checked against the distanceTo result only when limitToRange is set and the service
		 * knows its own position.
		 */
		public float maxRange;

		public boolean limitToRange;

		public boolean enabled2;

        public boolean visible2;

		public AisTargetLayer(MapView mapView, org.osmdroid.ResourceProxy mapContext, Handler handler, UnitConverter.Unit speedUnit, TrackStyle style) {
			super(mapContext);
			this.mapView = mapView;
			this.handler = handler;
			needsRefresh = false;
			this.speedUnit = speedUnit;
			visibleTargets = new ArrayList<AisTarget>();
			minSpeed = -0.1f;
			linePaint = new org.osmdroid.views.safecanvas.SafePaint();
			linePaint.setStrokeWidth(DisplayUtils.dpToPx(1));
			linePaint.setAntiAlias(true);
			labelPaint = new org.osmdroid.views.safecanvas.SafePaint();
			labelPaint.setColor(android.graphics.Color.BLACK);
			labelPaint.setAntiAlias(true);
			this.trackStyle = style;
			filterBySpeed = false;
			touchable = true;
		}
		
		public void setSpeedUnit(UnitConverter.Unit speedUnit) {
			this.speedUnit = speedUnit;
		}
		
		/**
		 * For example, 6 minutes gives 6 * 60 * 1000 = 360000 ms, the same as the default.
		 */
		public void setMaxAgeMinutes(int ageMinutes) {
			maxAgeMs = ageMinutes * 60 * 1000;
		}

		@Override
		public boolean onScroll(ScrollEvent e) {
	        // Stores the event's MapView, because the next filter pass reads the bounding box and
	        // size from mapView.
	        mapView = e.getSource();
			refreshTargets();
			return false;
		}

		@Override
		public boolean onZoom(ZoomEvent e) {
	        mapView = e.getSource();
			refreshTargets();
			return false;
		}

		@Override
		public boolean onOrientation(OrientationEvent e) {
			// Orientation changes do not trigger a new filter pass.
			return false;
		}

		/**
		 * Draws the AIS targets on the map view.
		 */
		@Override
		protected void drawTiles(org.osmdroid.views.safecanvas.ISafeCanvas canvas, MapView mapView, boolean shadow) {
			// No shadow drawing for now
			if (!isEnabled() || shadow)
				return;
			// The filter result only sets the flag and does not invalidate the view, so targets
			// first appear on a later draw.
			if (!needsRefresh) {
				refreshTargets();
				return;
			}
			
			// Draw all targets that are visible on this screen.
			ArrayList<AisTarget> targets = new ArrayList<AisTarget>(visibleTargets);

			// The loop runs from the last index down to 0, so earlier targets are drawn on top.
			// With an empty list numPoints is -1 and nothing is drawn.
			int numPoints = targets.size() - 1;
			textSize = DisplayUtils.applyDimension(mapView.getContext(), 2, 12f);
			// One style object is shared by every renderer drawn in this pass, so its highlight is
			// cleared once before the loop.
			trackStyle.setHighlighted(false);
			for (int i = numPoints; i >= 0; i--) {
				drawTarget(canvas, targets.get(i), mapView);
			}
		}

		/**
		 * Draw an individual AIS target, using a cached renderer if one exists for it.
		 */
		private void drawTarget(org.osmdroid.views.safecanvas.ISafeCanvas canvas, AisTarget target, MapView mapView) {
			// Only draw targets with a speed
			if(target.getSpeedOverGround() >= 0) {
				// Renderers live in a singleton keyed by MMSI, so a renderer persists across draws
				// and keeps the paints of the layer that first created it.
				TargetRenderer cachedRenderer = TargetCache.getInstance().get(target.getMmsi());
				if(cachedRenderer == null) {
					cachedRenderer = new TargetRenderer(this, target, linePaint, labelPaint);
					TargetCache.getInstance().put(target.getMmsi(), cachedRenderer);
				}
				cachedRenderer.draw(mapView, canvas, speedUnit, trackStyle, textSize);
			}
		}

		public float getMinSpeed() {
			return minSpeed;
		}

		public void setMinSpeed(float minSpeed) {
			this.minSpeed = minSpeed;
		}

		public void setVisible2(boolean v) {
			visible2 = v;
		}
		
		public void setShowVectors(boolean v) {
			showVectors = v;
		}
		
		public void setShowTargets(boolean v) {
			showTargets = v;
		}

		public void setShowPredicted(boolean b) {
			showPredicted = b;
		}

		public void setFilterBySpeed(boolean b) {
			filterBySpeed = b;
		}

		public void setTouchable(boolean b) {
			touchable = b;
		}

		public void setShowLabels(boolean b) {
			showLabels = b;
		}
		
		public void setLimitToRange(boolean b) {
			limitToRange = b;
		}
		
		public void setMaxRange(float range) {
			maxRange = range;
		}
		
		public void setEnabled2(boolean b) {
			enabled2 = b;
		}

		@Override
		public boolean onTouchDown(MotionEvent event, MapView mapView) {
			// A disabled layer passes the touch straight to the default handling.
			if (!isEnabled()) return super.onTouchDown(event, mapView);
			AisTarget target = findTargetAt(mapView, event.getX(), event.getY());
			if(target != null) {
				if(handler != null) {
					Message msg = Message.obtain();
					// The message carries the hit target with what = 50. The touch is consumed
					// only when a handler exists to receive it.
					msg.what = 50;
					msg.obj = target;
					handler.sendMessage(msg);
					return true;
				} 
			}
			return super.onTouchDown(event, mapView);
		}

		/**
		 * Returns the first target in list order whose projected position is within 30 px of the
		 * touch, or null if none is.
		 */
		private AisTarget findTargetAt(MapView mapView, float x, float y) {
			MapView.Projection projection = mapView.getProjection();
			Rect screenBounds = projection.getScreenRect();
			Point current = new Point();
			for (AisTarget t : visibleTargets) {
				t.copyPositionInto(scratchPoint);
				// Dead reckoning applies only to targets moving faster than 0.1 whose course is a
				// valid angle in radians, from 0 up to but not including 2π.
				if (t.getSpeedOverGround() > 0.1 && t.getCourseOverGround() >= 0 && t.getCourseOverGround() < 2 * Math.PI) {
					// predicted position from the speed and the whole seconds since the last update
					float seconds = (System.currentTimeMillis() - t.getTimestamp()) / 1000L;
					// Example: speed 5 and a last update 90500 ms ago give 90 whole seconds and a
					// distance of 450. A course of π/2 becomes a bearing of 90°.
					float distance = t.getSpeedOverGround() * seconds;
					projection.toPixels(scratchPoint.destinationPoint(distance, (float) (t.getCourseOverGround() * 180 / Math.PI)), current);
				} else {
					projection.toPixels(scratchPoint, current);
				}
				// Touch coordinates are view-relative, so the screen rect's left and top are added
				// to bring them into the projection's pixel space. The 30 px radius is not scaled
				// by density.
				if (isWithinRadius(current.x, current.y, 30, screenBounds.left + x, screenBounds.top + y)) {
					return t;
				}
				
			}
			return null;
		}
		
		/**
		 * Filters the AIS targets for the current map view on a background thread.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void refreshTargets() {
			// Cancels the previous pass if it is still unfinished. A cancelled pass stops at its
			// next per-target check without publishing a list.
			if(this.filterTask != null && !this.filterTask.isCancelled() && (this.filterTask.getStatus() != AsyncTask.Status.FINISHED))
				this.filterTask.cancel(true);

			if(MainActivity.instance == null)
				return;		// Application not initialized yet
			
			StService stService = MainActivity.instance.stService;	
			// With no service or no targets, no pass starts and the previous visibleTargets stay
			// in place.
			if(stService == null || stService.getAisTargets() == null || stService.getAisTargets().size() == 0) {
				return;
			}

			// The view size is captured now. A size of 0 makes the pass return false without
			// touching the list.
			this.filterTask = new TaskFilter(mapView, mapView.getWidth(), mapView.getHeight());
			// Filter the list of AisTargets on a background thread.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				this.filterTask.execute();	
			} else {
				// From Honeycomb on, plain execute() is serial, so the thread-pool executor lets a
				// new pass start without queueing behind others.
				this.filterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		
		public void refresh() {
			refreshTargets();
		}

		public boolean needsRefresh() {
			return needsRefresh;
		}
		
		/**
		 * Runs on a worker thread and reads the layer's filter settings there as they are at that
		 * moment.
		 */
		private class TaskFilter extends AsyncTask<Void, Void, Boolean> {
			private int width;
			private int height;
			private Rect viewBounds;
			private MapView mapView;
			
			public TaskFilter(MapView mv, int width, int height)
			{
				this.width = width;
				this.height = height;
				this.mapView = mv;
				this.viewBounds = new Rect();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				if (width == 0 || height == 0)
					return false;

				ArrayList<AisTarget> areaTargets = new ArrayList<AisTarget>();
				// The bounding box is read when the pass runs, not when the task is created.
				org.osmdroid.util.BoundingBoxE6 boundingBox = mapView.getBoundingBox();
				org.osmdroid.util.GeoPoint p = new org.osmdroid.util.GeoPoint(0,0);
				boolean isInside;
				StService stService = MainActivity.instance.stService;	
				if(stService != null && stService.getAisTargets() != null) {

					// Iterate over all active AIS targets the service knows about. Filter out targets
					// that are too slow or too old. Filter targets that do not have a
					// position inside this view.
					for(AisTarget t : stService.getAisTargets()) {

						// Only consider targets at or above the minimum speed (if filtered) that are recent enough
						if ((!filterBySpeed || filterBySpeed && t.getSpeedOverGround() >= minSpeed)
								&& System.currentTimeMillis() - t.getTimestamp() < maxAgeMs) {

							// Each target's position is copied into one reusable point p.
							t.copyPositionInto(p);

							// A track of a lost target may be visible even when the target itself
							// is not inside the current map view.
							isInside = false;
							// Only lost targets with a trail are scanned. A lost target enters the
							// list if any non-null trail point is in view, even when its position
							// is not.
							if(t.getTrail() != null && t.isLost()) {
								for(org.osmdroid.util.GeoPoint trackPoint : t.getTrail()){
									if(trackPoint != null && boundingBox.contains(trackPoint)) {
										isInside = true;	// At least one point of the lost track is inside the current
										break;				// map view.
									}
								}
							}

							// Check if the position is inside the current map view.
							if(boundingBox.contains(p) || isInside) {
								// Range is measured from own position to the target's current
								// position, not to its trail.
								if (limitToRange && stService.getPosition() != null) {
									if (stService.getPosition().distanceTo(p) > maxRange)
										continue;
								}
								areaTargets.add(t);
								if(areaTargets.size() >= Integer.MAX_VALUE) 
									break;
							}
						}

						// Check cancellation state after processing one instrument.
						if(isCancelled()) 
							return false;
					}
				}

				// Swaps the list reference. A draw already running keeps its own copy.
				visibleTargets = areaTargets;
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, so the flag is set there.
				onFiltered(result);
			}
			
			protected void onFiltered(Boolean result)
			{
				// A false result, from a zero view size or a cancellation, leaves the flag
				// unchanged.
				if(result)
					needsRefresh = true;
			}
		}

	    /**
	     * Compares squared distances, and the edge counts as inside. Example: dx 18 and dy 24 give
	     * 900, which is ≤ 30² = 900, so the point is a hit.
	     */
	    private boolean isWithinRadius(int centerX, int centerY, int radius, float x, float y) {
	    	float dx = centerX - x;
	    	float dy = centerY - y;

	    	return (dx * dx + dy * dy) <= (radius * radius);
	    }
	}
