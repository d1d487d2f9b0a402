package com.seltefen.map.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;
import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.map.overlay.LabelOverlay;
import com.seltefen.map.overlay.LayerList;
import com.seltefen.map.overlay.MapLayer;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.util.LatLong;
import com.seltefen.util.Vec2;

import org.metalev.multitouch.controller.MultiTouchController;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.SimpleInvalidationHandler;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.GeometryMath;

import java.util.List;

import microsoft.mappoint.TileSystem;

/**
 * Map view in the manner of the osmdroid 4 MapView: the view scroll is the map pixel (TileSystem
 * pixel minus half the map size) at the centre of the view, and the canvas is rotated by the map
 * orientation about that centre. Layers come from a LayerList; touch events reach them in the
 * unrotated frame. The follow point sits at the centre plus the centre offset, given as a fraction
 * of half the view size in screen directions.
 */
public class MapView extends ViewGroup implements MultiTouchController.MultiTouchObjectCanvas<Object> {

	/** Called on every touch of the map. */
	public interface TouchEventListener {
		void onMapTouched();
	}

	/** Set while the user, not the follow mode, moves the map; the follow overlay then holds still. */
	public boolean userInteracting;
	/** Lightens the map under the layers with a white wash of lightenFactor (0..1). */
	public boolean dimScreen;
	public float lightenFactor;

	private int zoomLevel = 0;
	private float mapOrientation = 0;
	private final LayerList overlayManager;
	private Projection projection;
	private final MapController controller;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private MultiTouchController<Object> multiTouchController;
	private float multiTouchScale = 1.0f;
	private final PointF multiTouchScalePoint = new PointF();
	private final MapTileProviderBase tileProvider;
	private final Matrix rotateMatrix = new Matrix();
	private MapEventListener listener;
	private Handler mainHandler;
	private TouchEventListener touchListener;
	private Vec2 centerOffset = new Vec2(0, 0);
	private boolean follow;
	private GpsFix followPos;
	private boolean hideCompassView;
	private ChartNode shownChart;
	private ValueAnimator rotationAnimator;

	public MapView(Context context, ITileSource tileSource, ResourceProxy resourceProxy, MapTileProviderBase tileProvider) {
		super(context);
		if (tileSource != null) {
			TileSystem.setTileSize(tileSource.getTileSizePixels());
		}
		this.tileProvider = tileProvider;
		this.tileProvider.setTileRequestCompleteHandler(new SimpleInvalidationHandler(this));
		this.overlayManager = new LayerList(null, new LabelOverlay(resourceProxy));
		this.controller = new MapController();
		this.scroller = new Scroller(context);
		this.gestureDetector = new GestureDetector(context, new GestureListener());
		this.gestureDetector.setOnDoubleTapListener(new DoubleTapListener());
		setWillNotDraw(false);
	}

	public LayerList getOverlayManager() {
		return overlayManager;
	}

	public List<MapLayer> getOverlays() {
		return overlayManager;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		if (projection == null) {
			projection = new Projection();
		}
		return projection;
	}

	public Scroller getScroller() {
		return scroller;
	}

	public void setMapListener(MapEventListener listener) {
		this.listener = listener;
	}

	/** Handler of the activity: long press (12), follow ended by the user (10), chart under the map centre changed (11). */
	public void setMainHandler(Handler handler) {
		this.mainHandler = handler;
	}

	public void setOnTouchEventListener(TouchEventListener listener) {
		this.touchListener = listener;
	}

	public void setUseDataConnection(boolean use) {
		tileProvider.setUseDataConnection(use);
	}

	public void setMultiTouchControls(boolean on) {
		multiTouchController = on ? new MultiTouchController<Object>(this, false) : null;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	/** Edge length of the world in pixels at the current zoom. */
	public int getMapSize() {
		return TileSystem.MapSize(zoomLevel);
	}

	public int getScreenWidth() {
		return getWidth();
	}

	public int getScreenHeight() {
		return getHeight();
	}

	public boolean isZooming() {
		return multiTouchScale != 1.0f;
	}

	public boolean isAnimating() {
		return !scroller.isFinished() || (rotationAnimator != null && rotationAnimator.isRunning());
	}

	/** Unrotated view rectangle in map pixels. */
	public Rect getIntrinsicScreenRect(Rect reuse) {
		Rect out = reuse == null ? new Rect() : reuse;
		out.set(getScrollX() - getWidth() / 2, getScrollY() - getHeight() / 2,
				getScrollX() + getWidth() / 2, getScrollY() + getHeight() / 2);
		return out;
	}

	/** Bounds of the rotated view rectangle in map pixels. */
	public Rect getScreenRect(Rect reuse) {
		Rect out = getIntrinsicScreenRect(reuse);
		if (mapOrientation != 0 && mapOrientation != 180) {
			GeometryMath.getBoundingBoxForRotatatedRectangle(out, getScrollX(), getScrollY(), mapOrientation, out);
		}
		return out;
	}

	public BoundingBoxE6 getBoundingBox() {
		return getExtendedBoundingBox(0);
	}

	/** Geo bounds of the view, grown by marginPx pixels on every side. */
	public BoundingBoxE6 getExtendedBoundingBox(int marginPx) {
		int world_2 = getMapSize() / 2;
		Rect rect = getScreenRect(null);
		rect.inset(-marginPx, -marginPx);
		rect.offset(world_2, world_2);
		GeoPoint ne = TileSystem.PixelXYToLatLong(rect.right, rect.top, zoomLevel, null);
		GeoPoint sw = TileSystem.PixelXYToLatLong(rect.left, rect.bottom, zoomLevel, null);
		return new BoundingBoxE6(ne.getLatitudeE6(), ne.getLongitudeE6(), sw.getLatitudeE6(), sw.getLongitudeE6());
	}

	public IGeoPoint getMapCenter() {
		int world_2 = getMapSize() / 2;
		return TileSystem.PixelXYToLatLong(getScrollX() + world_2, getScrollY() + world_2, zoomLevel, null);
	}

	public float getMapOrientation() {
		return mapOrientation;
	}

	public void setMapOrientation(float degrees) {
		mapOrientation = degrees % 360.0f;
		projection = null;
		if (listener != null) {
			listener.onOrientation(new OrientationEvent(this, mapOrientation));
		}
		invalidate();
	}

	/** Turns the map to the given orientation, at once or over 300 ms. */
	public void rotateTo(float degrees, boolean animate) {
		if (rotationAnimator != null) {
			rotationAnimator.cancel();
		}
		if (!animate) {
			setMapOrientation(degrees);
			return;
		}
		float delta = ((degrees - mapOrientation) % 360.0f + 540.0f) % 360.0f - 180.0f;
		rotationAnimator = ValueAnimator.ofFloat(mapOrientation, mapOrientation + delta);
		rotationAnimator.setDuration(300);
		rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				setMapOrientation((value % 360.0f + 360.0f) % 360.0f);
			}
		});
		rotationAnimator.start();
	}

	public Vec2 getCenterOffset() {
		return centerOffset;
	}

	public void setCenterOffset(Vec2 offset) {
		this.centerOffset = offset;
	}

	public boolean getFollow() {
		return follow;
	}

	/** Switching follow on hands the map back to the follow overlay. */
	public void setFollow(boolean follow) {
		this.follow = follow;
		if (follow) {
			userInteracting = false;
		}
	}

	/** Last own position. */
	public void setFollowPos(GpsFix pos) {
		this.followPos = pos;
	}

	public boolean getHideCompassView() {
		return hideCompassView;
	}

	public void setHideCompassView(boolean hide) {
		this.hideCompassView = hide;
	}

	/** Stops a fling, a scroll animation and a pinch under way. */
	public void cancelGestures() {
		scroller.forceFinished(true);
		multiTouchScale = 1.0f;
		invalidate();
	}

	/** Shows or hides the "+" layout that sits over the map. */
	public void attachPlusLayout(boolean show, View plusLayout) {
		plusLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Largest zoom at which the box fits the view. With useCenter the map is centred on center,
	 * otherwise on the centre of the box. Before layout the display size stands for the view.
	 */
	public void zoomToBoundingBox(BoundingBoxE6 box, IGeoPoint center, boolean useCenter) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			w = metrics.widthPixels;
			h = metrics.heightPixels;
		}
		int maxZoom = getMaxZoomLevel();
		Point nw = TileSystem.LatLongToPixelXY(box.getLatNorthE6() / 1E6, box.getLonWestE6() / 1E6, maxZoom, null);
		Point se = TileSystem.LatLongToPixelXY(box.getLatSouthE6() / 1E6, box.getLonEastE6() / 1E6, maxZoom, null);
		double spanX = Math.abs(se.x - nw.x);
		double spanY = Math.abs(se.y - nw.y);
		double ratio = Math.max(spanX / w, spanY / h);
		int zoom = ratio <= 1 ? maxZoom : maxZoom - (int) Math.ceil(Math.log(ratio) / Math.log(2));
		controller.setZoom(zoom);
		controller.setCenter(useCenter ? center : box.getCenter());
	}

	int getMinZoomLevel() {
		return tileProvider.getMinimumZoomLevel();
	}

	int getMaxZoomLevel() {
		return tileProvider.getMaximumZoomLevel();
	}

	/** Sets the zoom, keeping the map centre. Returns the new zoom. */
	int setZoomLevel(int level) {
		int newZoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), level));
		int oldZoom = zoomLevel;
		if (newZoom != oldZoom) {
			scroller.forceFinished(true);
		}
		zoomLevel = newZoom;
		if (newZoom > oldZoom) {
			scrollTo(getScrollX() << (newZoom - oldZoom), getScrollY() << (newZoom - oldZoom));
		} else if (newZoom < oldZoom) {
			scrollTo(getScrollX() >> (oldZoom - newZoom), getScrollY() >> (oldZoom - newZoom));
		}
		projection = null;
		tileProvider.rescaleCache(newZoom, oldZoom, getScreenRect(null));
		if (newZoom != oldZoom && listener != null) {
			listener.onZoom(new ZoomEvent(this, newZoom));
		}
		requestLayout();
		return zoomLevel;
	}

	/** Zooms in by one level, keeping the map point under (x, y) (unrotated view pixels) in place. */
	private boolean zoomInFixing(float x, float y) {
		int dx = (int) x - getWidth() / 2;
		int dy = (int) y - getHeight() / 2;
		int old = zoomLevel;
		if (setZoomLevel(zoomLevel + 1) == old) {
			return false;
		}
		scrollTo(getScrollX() + dx, getScrollY() + dy);
		return true;
	}

	/** Keeps the scroll within one world (wrapping) and reports the new position. */
	@Override
	public void scrollTo(int x, int y) {
		int world_2 = getMapSize() / 2;
		while (x < -world_2) {
			x += world_2 * 2;
		}
		while (x > world_2) {
			x -= world_2 * 2;
		}
		while (y < -world_2) {
			y += world_2 * 2;
		}
		while (y > world_2) {
			y -= world_2 * 2;
		}
		super.scrollTo(x, y);
		projection = null;
		if (listener != null) {
			listener.onScroll(new ScrollEvent(this, x, y));
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			if (scroller.isFinished()) {
				reportShownChart();
			}
			postInvalidate();
		}
	}

	/**
	 * Screen offset of the follow point from the view centre, turned into the unrotated frame:
	 * scrolling to the point minus this vector puts the point at the centre plus the offset on
	 * screen.
	 */
	private Point offsetToMap(Vec2 offset) {
		double dx = offset.x * getWidth() / 2.0;
		double dy = offset.y * getHeight() / 2.0;
		double a = Math.toRadians(mapOrientation);
		double cos = Math.cos(a);
		double sin = Math.sin(a);
		return new Point((int) Math.round(dx * cos + dy * sin), (int) Math.round(-dx * sin + dy * cos));
	}

	/** Map pixel of a geo point at the current zoom. */
	private Point toMapPixels(IGeoPoint geo) {
		Point out = TileSystem.LatLongToPixelXY(geo.getLatitude(), geo.getLongitude(), zoomLevel, null);
		int world_2 = getMapSize() / 2;
		out.offset(-world_2, -world_2);
		return out;
	}

	@Override
	protected void dispatchDraw(Canvas c) {
		projection = new Projection();
		c.save();
		c.translate(getWidth() / 2, getHeight() / 2);
		c.scale(multiTouchScale, multiTouchScale, multiTouchScalePoint.x, multiTouchScalePoint.y);
		Rect screenRect = projection.getScreenRect();
		c.rotate(mapOrientation, screenRect.exactCenterX(), screenRect.exactCenterY());
		overlayManager.draw(c, this);
		c.restore();
		super.dispatchDraw(c);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		projection = null;
	}

	/** The event turned into the unrotated frame of the map, in which the layers work. */
	private MotionEvent rotateTouchEvent(MotionEvent ev) {
		MotionEvent rotated = MotionEvent.obtain(ev);
		if (mapOrientation != 0) {
			rotateMatrix.setRotate(-mapOrientation, getWidth() / 2, getHeight() / 2);
			rotated.transform(rotateMatrix);
		}
		return rotated;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		MotionEvent rotated = rotateTouchEvent(event);
		try {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				userInteracting = true;
				if (touchListener != null) {
					touchListener.onMapTouched();
				}
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				userInteracting = !follow;
				reportShownChart();
			}

			if (overlayManager.onTouchUp(rotated, this)) {
				return true;
			}
			if (multiTouchController != null && multiTouchController.onTouchEvent(event)) {
				return true;
			}
			return gestureDetector.onTouchEvent(rotated);
		} finally {
			rotated.recycle();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return overlayManager.onKeyDown(keyCode, event, this) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return overlayManager.onKeyUp(keyCode, event, this) || super.onKeyUp(keyCode, event);
	}

	/** Tells the activity (message 11) when the chart under the map centre changed while not following. */
	private void reportShownChart() {
		if (follow || mainHandler == null) {
			return;
		}
		IGeoPoint center = getMapCenter();
		ChartNode chart = ChartManager.getInstance().findNearestChart(
				new LatLong(Math.toRadians(center.getLatitude()), Math.toRadians(center.getLongitude())));
		if (chart != shownChart) {
			shownChart = chart;
			mainHandler.sendMessage(mainHandler.obtainMessage(11, chart));
		}
	}

	private void sendToMain(int what, Object obj) {
		if (mainHandler != null) {
			mainHandler.sendMessage(mainHandler.obtainMessage(what, obj));
		}
	}

	private class GestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			overlayManager.onHover(e, MapView.this);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			overlayManager.onTouchEnd(e, MapView.this);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return overlayManager.onSingleTap(e, MapView.this);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (overlayManager.onScroll(e1, e2, distanceX, distanceY, MapView.this)) {
				return true;
			}
			if (follow) {
				follow = false;
				sendToMain(10, null);
			}
			scrollBy((int) distanceX, (int) distanceY);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (multiTouchController != null && multiTouchController.isPinching()) {
				return;
			}
			if (overlayManager.onLongPress(e, MapView.this)) {
				return;
			}
			sendToMain(12, MotionEvent.obtain(e));
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (overlayManager.onFling(e1, e2, velocityX, velocityY, MapView.this)) {
				return true;
			}
			int worldSize = getMapSize();
			scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
					-worldSize, worldSize, -worldSize, worldSize);
			invalidate();
			return true;
		}
	}

	private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return overlayManager.onTouchDown(e, MapView.this);
		}

		/** An item under a double tap opens its info; elsewhere the map zooms in at the tap. */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (overlayManager.onTouchMove(e, MapView.this)) {
				return true;
			}
			return zoomInFixing(e.getX(), e.getY());
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return overlayManager.onDoubleTap(e, MapView.this);
		}
	}

	// Pinch zoom, as in osmdroid: the map is scaled while pinching and the zoom level changes
	// when the fingers are lifted.

	@Override
	public Object getDraggableObjectAtPoint(MultiTouchController.PointInfo pt) {
		if (isAnimating()) {
			return null;
		}
		multiTouchScalePoint.x = pt.getX() + getScrollX() - (getWidth() / 2);
		multiTouchScalePoint.y = pt.getY() + getScrollY() - (getHeight() / 2);
		return this;
	}

	@Override
	public void getPositionAndScale(Object obj, MultiTouchController.PositionAndScale objPosScaleOut) {
		objPosScaleOut.set(0, 0, true, multiTouchScale, false, 0, 0, false, 0);
	}

	@Override
	public void selectObject(Object obj, MultiTouchController.PointInfo pt) {
		if (obj == null && multiTouchScale != 1.0f) {
			int scaleDiff = Math.round((float) (Math.log(multiTouchScale) / Math.log(2)));
			if (scaleDiff != 0) {
				Matrix m = new Matrix();
				m.setScale(1 / multiTouchScale, 1 / multiTouchScale, multiTouchScalePoint.x, multiTouchScalePoint.y);
				Rect screenRect = getScreenRect(null);
				m.postRotate(-mapOrientation, screenRect.centerX(), screenRect.centerY());
				float[] pts = new float[] {getScrollX(), getScrollY()};
				m.mapPoints(pts);
				scrollTo((int) pts[0], (int) pts[1]);
			}
			setZoomLevel(zoomLevel + scaleDiff);
		}
		multiTouchScale = 1.0f;
	}

	@Override
	public boolean setPositionAndScale(Object obj, MultiTouchController.PositionAndScale newObjPosAndScale,
			MultiTouchController.PointInfo touchPoint) {
		float scale = newObjPosAndScale.getScale();
		if (scale > 1 && zoomLevel >= getMaxZoomLevel()) {
			scale = 1;
		}
		if (scale < 1 && zoomLevel <= getMinZoomLevel()) {
			scale = 1;
		}
		multiTouchScale = scale;
		invalidate();
		return true;
	}

	/**
	 * Moves the map: every method puts the given point at the view centre plus the centre offset
	 * (a fraction of half the view size, in screen directions).
	 */
	public class MapController {
		public int setZoom(int zoom) {
			return setZoomLevel(zoom);
		}

		public void setCenter(IGeoPoint point) {
			setCenter(point, Vec2.zero());
		}

		public void setCenter(IGeoPoint point, Vec2 offset) {
			Point p = toMapPixels(point);
			Point d = offsetToMap(offset);
			scrollTo(p.x - d.x, p.y - d.y);
		}

		/** Scrolls there smoothly. */
		public void animateTo(IGeoPoint point, Vec2 offset) {
			Point p = toMapPixels(point);
			Point d = offsetToMap(offset);
			int x0 = getScrollX();
			int y0 = getScrollY();
			scroller.startScroll(x0, y0, p.x - d.x - x0, p.y - d.y - y0, 500);
			postInvalidate();
		}
	}

	/**
	 * The map as it is drawn now: zoom, view rectangles and the conversion between geo points,
	 * map pixels and view pixels.
	 */
	public class Projection {
		private final int zoom = zoomLevel;
		private final int worldSize_2 = TileSystem.MapSize(zoomLevel) / 2;
		private final Rect screenRect = MapView.this.getScreenRect(null);
		private final Rect intrinsicScreenRect = MapView.this.getIntrinsicScreenRect(null);

		public int getZoomLevel() {
			return zoom;
		}

		/** Bounds of the rotated view in map pixels. */
		public Rect getScreenRect() {
			return screenRect;
		}

		/** The unrotated view in map pixels; touch positions are relative to its corner. */
		public Rect getIntrinsicScreenRect() {
			return intrinsicScreenRect;
		}

		/** Map pixel of the point, taking the copy of the world nearest the view. */
		public Point toPixels(IGeoPoint in, Point reuse) {
			Point out = reuse != null ? reuse : new Point();
			TileSystem.LatLongToPixelXY(in.getLatitude(), in.getLongitude(), zoom, out);
			out.offset(-worldSize_2, -worldSize_2);
			int worldSize = worldSize_2 * 2;
			int cx = intrinsicScreenRect.centerX();
			int cy = intrinsicScreenRect.centerY();
			if (Math.abs(out.x - cx) > Math.abs(out.x - worldSize - cx)) {
				out.x -= worldSize;
			}
			if (Math.abs(out.x - cx) > Math.abs(out.x + worldSize - cx)) {
				out.x += worldSize;
			}
			if (Math.abs(out.y - cy) > Math.abs(out.y - worldSize - cy)) {
				out.y -= worldSize;
			}
			if (Math.abs(out.y - cy) > Math.abs(out.y + worldSize - cy)) {
				out.y += worldSize;
			}
			return out;
		}

		/** Geo point under the view pixel (x, y) of the unrotated frame. */
		public IGeoPoint fromPixels(float x, float y) {
			return TileSystem.PixelXYToLatLong(intrinsicScreenRect.left + (int) x + worldSize_2,
					intrinsicScreenRect.top + (int) y + worldSize_2, zoom, null);
		}

		public IGeoPoint fromPixels(int x, int y) {
			return fromPixels((float) x, (float) y);
		}
	}
}
