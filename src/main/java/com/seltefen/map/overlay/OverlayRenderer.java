/*
 * Renders a map overlay off screen with two bitmaps, each larger than the screen by margin pixels
 * on every side. startRender runs the prepare runnable on the caller's thread, then the render
 * runnable either on the AsyncTask thread pool or inline. publishFrame then swaps the back and
 * front bitmaps and copies the back origin to the front. draw paints the front bitmap at
 * frontOrigin and decides when a new render is needed, for example after a zoom change.
 * updateOverlay computes the margin-extended pixel and geographic bounds and opens canvas on the
 * back bitmap. project, toScreen, wrapX and offsetY turn geo points into back-buffer coordinates,
 * and attach must set mapView before any of these run.
 */
package com.seltefen.map.overlay;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.seltefen.map.view.MapView;
import com.seltefen.util.DisplayUtils;

public class OverlayRenderer {
	public MapView mapView;
	/**
	 * Canvas over the back bitmap, recreated by each updateOverlay call.
	 */
	public Canvas canvas;
	/**
	 * Degrees per screen pixel, taken from the last updateOverlay call.
	 */
	public double lonPerPixel;
	public double latPerPixel;
	private RenderTask renderTask;
	private boolean needsRedraw;

	private int bufferWidth;
	private int bufferHeight;
	private int lastZoom;

	private Bitmap frontBitmap = null;
	/**
	 * Also serves as the lock that guards the front-buffer swap against draw.
	 */
	private Point frontOrigin = new Point();
	private Bitmap backBitmap = null;
	private Point backOrigin = new Point();
	/**
	 * Taken from mapView.getMapSize(). wrapX and recenterIfNeeded use it as the horizontal wrap
	 * period.
	 */
	private int mapSize = 0;
	/** Extra margin around the visible screen to reduce rerendering **/
	public int margin = 200; 
	public Rect bounds = new Rect();
	public GeoBounds geoBounds = new GeoBounds();
	public org.osmdroid.views.safecanvas.SafePaint paint = new org.osmdroid.views.safecanvas.SafePaint();
	
	/**
	 * Tracks this object's own render task. A task running 10 s or longer no longer blocks a new
	 * one.
	 */
	private AsyncTask.Status taskStatus = AsyncTask.Status.FINISHED;
	private long taskStartTime = 0;

	private Runnable renderAction;
	private Runnable prepareAction;
	
	public float density = 1.0f;
	private long lastDrawNanos = 0;
	
	/** Whether or not the overlay is visible **/
	public boolean enabled = false;
	
	public OverlayRenderer(Runnable prepare, Runnable render) {
		renderAction = render;
		prepareAction = prepare;
	}

	/**
	 * Must be paired with restoreCanvas, because it saves the canvas before rotating it by the
	 * negative map orientation.
	 */
	public void rotateCanvas(float dx, float dy) {
		canvas.save();
		canvas.rotate(-mapView.getMapOrientation(), dx, dy);
	}
	
	public void restoreCanvas() {
		if (canvas.getSaveCount() > 0) {
			try {
				canvas.restore();
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void attach(MapView m, Runnable prepare, Runnable render) {
		renderAction = render;
		prepareAction = prepare;
		mapView = m;
		
		density = mapView.getResources().getDisplayMetrics().density;
		// Clearing the front bitmap makes the next draw allocate both buffers again.
		frontBitmap = null; 
	}
	
	void allocateBuffers() {
		// Allocate a buffer bigger than the screen so it can display data out of sight while waiting of rendering to complete
		bufferWidth = mapView.getScreenWidth() + 2 * margin;
		bufferHeight = mapView.getScreenHeight() + 2 * margin;
		backBitmap = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
		frontBitmap = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
	}
	
	@SuppressLint("NewApi")
	public void startRender(boolean parallel){
		// While no task is running, taskStartTime is 0, so this duration is very large.
		long taskDuration = System.currentTimeMillis() - taskStartTime;

		// Do not render a new image if the current task hasn't completed yet
		if(taskStatus == AsyncTask.Status.RUNNING && taskDuration < 10000) {
			// The request is deferred: the next draw starts a render once the running task has
			// finished.
			needsRedraw = true;
			return;
		}
		
		taskStatus = AsyncTask.Status.RUNNING;
		taskStartTime = System.currentTimeMillis();
		renderTask = new RenderTask();
		prepareAction.run();
		if (!enabled) {
			taskStatus = AsyncTask.Status.FINISHED;
			return;
		}
		// Do rendering in the background
		if(parallel) {
			renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			// Runs inline on this thread and swaps at once, so the draw that called it paints the
			// new frame.
			renderTask.doInBackground();
			renderTask.publishFrame(null);
		}
	}
		

	public void draw(org.osmdroid.views.safecanvas.ISafeCanvas c, MapView view, boolean shadow) {
		if (shadow)
			return;
		lastDrawNanos = System.nanoTime();
		if(frontBitmap == null)
			allocateBuffers();

		boolean parallel = true;
		
		// once the zoom level has changed and zooming has ended, render sequentially
        int zoom = view.getZoomLevel(); 
        boolean zooming = view.isZooming();
			// After a zoom has settled, rendering runs inline so the front buffer matches the new
			// zoom in this same draw.
			if (zoom != lastZoom && !zooming) {
				lastZoom = zoom;
				needsRedraw = true;
				parallel = false;
			}
		
		if(needsRedraw) {
			needsRedraw = false;	
			startRender(parallel);
		}
		
		if (!enabled)
			return;
		if(frontBitmap != null)
		{
				synchronized (frontOrigin) {
					Log.d("devuser", "DrawOverlay.bitmapPos: " + frontOrigin.x + " " + frontOrigin.y);
					c.drawBitmap(frontBitmap, frontOrigin.x, frontOrigin.y, null);
				}
			}
	}
	
	public void updateOverlay() {
		DisplayUtils.printCallerName();
		Rect visibleBounds = mapView.getScreenRect(null);
		org.osmdroid.util.BoundingBoxE6 boundingBox = mapView.getBoundingBox();
        // Example: a screen rect starting at (1000, 500) with margin 200 puts the back origin at
        // (800, 300).
        bounds.left = visibleBounds.left - margin;
        bounds.right = visibleBounds.right + margin;
        bounds.top = visibleBounds.top - margin;
        bounds.bottom = visibleBounds.bottom + margin;
        backOrigin = new Point(bounds.left, bounds.top);
        mapSize = mapView.getMapSize();
        // Example: a span of 0.54° across 1080 px gives 0.0005°/px, so the margin widens the
        // geographic bounds by 0.1°.
        lonPerPixel = DisplayUtils.angleDifference(boundingBox) / 1E6 / visibleBounds.width();
        latPerPixel = boundingBox.getLatitudeSpanE6() / 1E6 / visibleBounds.height();
        
        geoBounds.minLon = boundingBox.getLonWestE6() / 1E6 - lonPerPixel * margin;
        geoBounds.maxLon = boundingBox.getLonEastE6() / 1E6 + lonPerPixel * margin;
        geoBounds.maxLat = boundingBox.getLatNorthE6() / 1E6 + latPerPixel * margin;
        geoBounds.minLat = boundingBox.getLatSouthE6() / 1E6 - latPerPixel * margin;
        
        // Create new bitmap if size has changed
        int newWidth = bounds.right - bounds.left;
        int newHeight = bounds.bottom - bounds.top;
        // A back bitmap of the same size is cleared and reused instead of being allocated again.
        if (backBitmap != null && backBitmap.getWidth() == newWidth && backBitmap.getHeight() == newHeight) {
        	backBitmap.eraseColor(Color.TRANSPARENT);
        } else {
        	bufferWidth = newWidth;
        	bufferHeight = newHeight;
        	backBitmap = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        }

        canvas = new Canvas(backBitmap);
	}
	
	public class GeoBounds {
		public double minLon;
		public double maxLon;
		public double maxLat;
		public double minLat;
		
	}
	
	public Point project(double lng, double lat) {
		// Arguments arrive as longitude then latitude, but GeoPoint takes latitude first.
		return project(new org.osmdroid.util.GeoPoint(lat, lng));
	}
	
	public Point project(org.osmdroid.util.GeoPoint point) {
		Point out = new Point();
        mapView.getProjection().toPixels(point, out);
		return out;
	}

	public Point toScreen(double lng, double lat) {
		return toScreen(new org.osmdroid.util.GeoPoint(lat, lng));
	}
	
	/**
	 * Converts to back-buffer coordinates: x is wrapped around the world width and y is shifted by
	 * backOrigin.
	 */
	public Point toScreen(org.osmdroid.util.GeoPoint point) {
		Point out = project(point);
		out.x = wrapX(out.x);
		out.y = offsetY(out.y);
		return out;
	}

	/**
	 * Picks the copy of x, a whole mapSize to the east or west, that lies nearest the buffer
	 * center. Example: origin 800, width 1480 and mapSize 4096 give a center of 1540. Then x =
	 * 5400 maps to -236 + 740 = 504.
	 */
	public int wrapX(int x) {
		int center = backOrigin.x + bufferWidth/2;
		int westOffset;
		int westDistance;
		int eastOffset;
		
		if (x < center) {
			westOffset = x - center;
			westDistance = -westOffset;
			eastOffset = mapSize + westOffset;
		} else {
			eastOffset = x - center;
			westOffset = eastOffset - mapSize;
			westDistance = -westOffset;
		}
		
		// use the copy of x across the map width that lies closest to the buffer center
		if (westDistance < eastOffset)
			return westOffset + bufferWidth/2;
		return eastOffset + bufferWidth/2;
	}
	
	public int offsetY(int y) {
		return y - backOrigin.y; 
	}
	
	
	/**
	 * Set back buffer update state and invalidate the map view so it gets redrawn on next cycle
	 */
	public void requestRedraw() {
		markDirty(true);
	}
	
	
	/**
	 * Set back buffer update state, invalidate map if requested
	 * @param invalidate if true invalidate map view so it gets redrawn on next cycle
	 */
	public void markDirty(boolean invalidate) {
		// Only marks the buffer dirty. The render itself starts on the next draw.
		needsRedraw = true; // back buffer needs to be updated
		if(invalidate)
			mapView.invalidate();
	}
	
	public void recenterIfNeeded() {
		// This local bounds hides the bounds field.
		Rect bounds = mapView.getScreenRect(null);
		// check whether rectangle is centered around screen center
			int center = bounds.centerX();
			int left = frontOrigin.x + bufferWidth/2;
			if (left < center) {
				// If shifting the front buffer by one world width brings its center closer to the
				// screen center, its origin moves by mapSize.
				if (left - (center - mapSize) < center - left)
					frontOrigin.x += mapSize; 
			} else {
				if (mapSize + center - left < left - center)
					frontOrigin.x -= mapSize;
			}
			// Example: screen left 1000 and margin 200 put the ideal origin at 800. A front origin
			// of 500 is 300 away, more than the margin, so a redraw is requested.
			if (Math.max(Math.abs(bounds.left - margin - frontOrigin.x), Math.abs(bounds.top - margin - frontOrigin.y)) > margin) {
				requestRedraw();
			}
	}

	class RenderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... args) {
			// Runs on a worker thread in parallel mode, or on the caller's thread otherwise.
			renderAction.run();
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			publishFrame(args);
	    }
		
		/**
		 * Holds both locks so draw never sees a bitmap paired with the other buffer's origin.
		 */
		protected void publishFrame(Void args) {
			// Move the rendered back buffer map to the front buffer
			synchronized (frontOrigin) {
			synchronized (backOrigin) {
			Bitmap temp = frontBitmap;
			frontOrigin.x = backOrigin.x;
			frontOrigin.y = backOrigin.y;
			
			frontBitmap = backBitmap;
			backBitmap = temp;
			
			taskStatus = AsyncTask.Status.FINISHED;
			// Resetting the start time lets the next startRender begin immediately.
			taskStartTime = 0;
			
			mapView.invalidate();
			
			Rect bounds = mapView.getScreenRect(null);
			// Any offset at all between the published origin and the current screen minus margin
			// requests another render, for example after a 1 px pan during rendering.
			if (Math.max(Math.abs(bounds.left - margin- frontOrigin.x), Math.abs(bounds.top - margin - frontOrigin.y)) > 0) {
				Log.d("devuser", "OverlayHandler: " + (bounds.left - margin) + " " + (bounds.top - margin) + " " + frontOrigin.x + " " + frontOrigin.y);
				Log.d("devuser", "Displacement: " + Math.max(Math.abs(bounds.left - margin - frontOrigin.x), Math.abs(bounds.top - margin - frontOrigin.y)));
				requestRedraw();
			}
			}
			}
		}
		
		@Override
		protected void onCancelled () {
			// A cancelled task never swaps buffers, but marking it finished lets the next render
			// start.
			taskStatus = AsyncTask.Status.FINISHED;
		}
	}		
	
	public void cancelRender() {
		if(renderTask != null)
			renderTask.cancel(true);
	}

	public double dpToPx(double dp) {
		return dp * density;
	}
	
	public float dpToPx(float dp) {
		return dp * density;
	}

	public int dpToPx(int dp) {
		// The int version truncates: 3 dp at density 1.5 gives 4, not 5.
		return (int) (dp * density);
	}
}
