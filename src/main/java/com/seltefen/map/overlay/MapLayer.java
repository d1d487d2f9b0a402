/*
 * Base for every map layer: it keeps visibility and interaction flags, a screen density taken from
 * either a Context or a ResourceProxy, and a process-wide id counter. Subclasses supply the
 * three-argument draw, and the two-argument draw forwards to it with shadow set to false. Each
 * input hook returns false by default, which lets LayerList pass an event on until a layer
 * overrides the hook and returns true.
 */
package com.seltefen.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.seltefen.map.view.MapView;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class MapLayer {
	/**
	 * Static and atomic, so concurrent callers in any subclass get distinct ids and ranges.
	 */
	private static AtomicInteger idCounter = new AtomicInteger();

	/** reusable helper variable */
	private static final Rect scratchRect = new Rect();

	/** density scaling factor */
	protected final float density;

	/** visibility */
	private boolean visible = true;	
	
	/** interaction status */
	private boolean enabled = true;

	protected final ResourceProxy projection;

	/**
	 * Builds a DefaultResourceProxyImpl from the context and reads density from its display
	 * metrics; the other constructor takes both from the given proxy.
	 */
	public MapLayer(Context context) {
		this.projection = new DefaultResourceProxyImpl(context);
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public MapLayer(ResourceProxy proj) {
		this.projection = proj;
		this.density = projection.getDisplayMetricsDensity();
	}

	/**
	 * @param visible
	 *            visible status of this Overlay
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Check visibility of this Overlay
	 * 
	 * @return true if overlay is visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param value
	 *            true if this overlay handles interaction events
	 */
	public void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * @return true if this overlay handles interaction events
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns a unique local id.
	 * 
	 * @return a unique local id.
	 */
	protected static final int nextId() {
		return idCounter.getAndIncrement();
	}

	/**
	 * 
	 * @param count
	 *            allocate this number of ids
	 * @return the first id that is now reserved.
	 */
	protected static final int reserveIds(int count) {
		// getAndAdd returns the value before adding: with the counter at 5, reserveIds(3) returns
		// 5, the caller owns 5, 6 and 7, and the next id handed out is 8.
		return idCounter.getAndAdd(count);
	}
	
	protected void draw(Canvas c, MapView view) {
		draw(c, view, false);
	}
	
	/**
	 * Synchronized because scratchRect is one static Rect for all callers; two threads here at
	 * once would overwrite each other's saved bounds.
	 */
	protected static synchronized void drawRotatedDrawable(Canvas c,
			Drawable drawable, int x, int y, boolean offScreen, float orientation) {

		c.save();
		// Rotating by -orientation about (x, y) turns the drawable in place around its anchor
		// rather than around the canvas origin.
		c.rotate(-orientation, x, y);

		drawable.copyBounds(scratchRect);
		// Bounds are kept relative to the anchor and shifted only for this draw: (-10,-10,10,10)
		// at x=100, y=50 becomes (90,40,110,60), and the saved bounds are put back afterward so
		// the next call starts from the same values.
		drawable.setBounds(
				scratchRect.left + x,
				scratchRect.top + y,
				scratchRect.right + x,
				scratchRect.bottom + y);

		drawable.draw(c);
		drawable.setBounds(scratchRect);
		
		try {
			// An exception from restore is logged rather than thrown, so the caller's draw pass
			// carries on.
			c.restore();
		} catch (Exception e) {
			Log.e("devtag", e.toString());
		}
	}

	protected abstract void draw(Canvas c, MapView view, boolean shadow);

	public boolean onKeyDown(int keyCode, KeyEvent event, MapView view) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, 
			MapView view) {
		return false;
	}

	public boolean onTouchDown(MotionEvent event, MapView view) {
		return false;
	}

	public void onDetach(MapView view) {
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, MapView view) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
			MapView view) {
		return false;
	}

	public boolean onTouchUp(MotionEvent event, MapView view) {
		return false;
	}

	public boolean onTouchMove(MotionEvent event, MapView view) {
		return false;
	}

	public boolean onSingleTap(MotionEvent event, MapView view) {
		return false;
	}

	public boolean onLongPress(MotionEvent event, MapView view) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent event, MapView view) {
		return false;
	}

	public void onTouchEnd(MotionEvent event, MapView view) {
	}

	public boolean onHover(MotionEvent event, MapView view) {
		return false;
	}
}
