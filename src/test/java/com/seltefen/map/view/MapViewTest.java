/*
 * Exercises the map view under Robolectric at a fixed 400×300 size, zoom 12, centred near 52.05 N
 * 4.1 E. setUp builds a fresh view for each test and gives it a main handler that copies every
 * message into a list, so tests can check message codes and payloads in order. Helpers turn a
 * latitude and longitude into world-centred map pixels and then into screen pixels, applying the
 * view's rotation. Other helpers replay touch gestures with controlled event times and advance the
 * main looper so delayed callbacks such as long-press detection run. The tests cover panning,
 * double-tap zoom, drawing, long press on a rotated map, follow ending on a drag, and course-up
 * follow.
 */
package com.seltefen.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartTestSupport;
import com.seltefen.chart.Dkw2TestFiles;
import com.seltefen.map.overlay.CompassOverlay;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.tiles.ChartTileProvider;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.Vec2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import microsoft.mappoint.TileSystem;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	/**
	 * View size in pixels; screenPixel rotates about W/2, H/2, so measure and layout must use
	 * these same values.
	 */
	private static final int W = 400, H = 300;

	private Context ctx;
	private MapView view;
	/**
	 * Copies of every message the view posts to its main handler, in arrival order.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * Shared by every event of one gesture; touch stamps each event at downTime plus an offset.
	 */
	private long downTime;

	@Before
	public void setUp() throws Exception {
		// Clears singleton chart state so nothing loaded by an earlier test leaks into this one.
		ChartTestSupport.resetSingletons();
		ctx = RuntimeEnvironment.getApplication();
		ChartTileProvider tileProvider = new ChartTileProvider(new SimpleRegisterReceiver(ctx), ctx, 16);
		view = new MapView(ctx, tileProvider.getTileSource(), new DefaultResourceProxyImpl(ctx), tileProvider);
		// Exact measure and layout give the view a real 400×300 size before any projection or
		// scroll value is read.
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		view.setMainHandler(new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// A copy is kept because the looper recycles the original message once
				// handleMessage returns, which would clear its fields.
				messages.add(Message.obtain(msg));
				return true;
			}
		}));
		// The pixel helpers assume zoom 12 and this centre, so the tests pass 12 to mapPixel.
		view.getController().setZoom(12);
		view.getController().setCenter(new GeoPoint(52.05, 4.1));
	}

	/** Map pixel (TileSystem pixel minus half the world) of a point at the view's zoom. */
	private static Point mapPixel(double lat, double lon, int zoom) {
		// TileSystem pixels have their origin at the world's top-left corner and run from 0 to
		// MapSize.
		Point p = TileSystem.LatLongToPixelXY(lat, lon, zoom, null);
		int half = TileSystem.MapSize(zoom) / 2;
		// Shifts the origin to the world centre to match the view's scroll coordinates; at zoom 12
		// MapSize is 256·4096 = 1048576, so half is 524288.
		p.offset(-half, -half);
		return p;
	}

	/** Where the map pixel appears on screen: rotated about the view centre by the orientation. */
	private float[] screenPixel(Point map) {
		double a = Math.toRadians(view.getMapOrientation());
		// The offset from the scroll point (the point shown at the view centre) is rotated by the
		// orientation and then moved to the screen centre; at orientation 0 the scroll point lands
		// at (200, 150).
		double dx = map.x - view.getScrollX(), dy = map.y - view.getScrollY();
		return new float[] { (float) (W / 2 + dx * Math.cos(a) - dy * Math.sin(a)),
				(float) (H / 2 + dx * Math.sin(a) + dy * Math.cos(a)) };
	}

	private void touch(int action, float x, float y, long at) {
		// Meta state 0; the event time is downTime + at, so the offsets passed by callers set the
		// gesture's timing.
		MotionEvent e = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private void drag(float x0, float y0, float x1, float y1) {
		// A new down time starts a fresh gesture, so earlier taps are not paired with this one.
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x0, y0, 0);
		for (int i = 1; i <= 5; i++) {
			// Five evenly spaced moves 20 ms apart; from x 260 to 200 they land at 248, 236, 224,
			// 212, 200.
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 20 * i);
		}
		// UP comes 20 ms after the last move, which was at 100 ms.
		touch(MotionEvent.ACTION_UP, x1, y1, 120);
	}

	private void idle(long ms) {
		// Advances the main looper's clock, running every delayed message due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertNear(String what, IGeoPoint expected, IGeoPoint actual) {
		// 1e-4 degrees is about a third of a pixel at zoom 12.
		assertEquals(what + " lat", expected.getLatitude(), actual.getLatitude(), 1e-4);
		assertEquals(what + " lon", expected.getLongitude(), actual.getLongitude(), 1e-4);
	}

	@Test
	public void panAndZoomMoveTheProjection() {
		Point centre = mapPixel(52.05, 4.1, 12);
		// Scroll coordinates equal the world-centred map pixel of the centre.
		assertEquals(centre, new Point(view.getScrollX(), view.getScrollY()));
		Point other = mapPixel(52.1, 4.2, 12);
		assertEquals(other, view.getProjection().toPixels(new GeoPoint(52.1, 4.2), null));

		// dragging the finger 60 px left and 40 px up moves the map with it
		IGeoPoint under = view.getProjection().fromPixels(260, 190);
		drag(260, 190, 200, 150);
		// The finger moved −60 x and −40 y, so the scroll grows by 60 and 40 and the content
		// follows the finger.
		assertEquals(centre.x + 60, view.getScrollX());
		assertEquals(centre.y + 40, view.getScrollY());
		assertNear("after pan", under, view.getProjection().fromPixels(200, 150));

		// a double tap zooms in one level and keeps the tapped point under the finger
		IGeoPoint tapped = view.getProjection().fromPixels(300, 100);
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 300, 100, 0);
		touch(MotionEvent.ACTION_UP, 300, 100, 50);
		// The second tap starts 150 ms after the first, well within Android's default 300 ms
		// double-tap timeout.
		downTime += 150;
		touch(MotionEvent.ACTION_DOWN, 300, 100, 0);
		touch(MotionEvent.ACTION_UP, 300, 100, 50);
		assertEquals(13, view.getZoomLevel());
		assertNear("after zoom", tapped, view.getProjection().fromPixels(300, 100));
	}

	/** A map without a chart layer under its layers still draws them. */
	@Test
	public void aMapWithoutAChartLayerDraws() {
		// Passes as long as draw throws nothing; there is no assertion.
		view.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
	}

	/** A long press on a rotated map reaches the activity's handler as message 12 at the pressed point. */
	@Test
	public void longPressOnRotatedMapSendsMessage12AtThePressedPoint() {
		view.setMapOrientation(30);
		GeoPoint target = new GeoPoint(52.06, 4.12);
		float[] s = screenPixel(mapPixel(52.06, 4.12, 12));

		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, s[0], s[1], 0);
		// Holding for 1000 ms passes the long-press timeout, so the long press fires before UP.
		idle(1000);
		touch(MotionEvent.ACTION_UP, s[0], s[1], 1000);
		// Lets the handler deliver the posted message.
		idle(10);

		assertEquals(1, messages.size());
		assertEquals(12, messages.get(0).what);
		// The payload is the pressed MotionEvent; turning its coordinates back through the rotated
		// projection must land on the target within about 1.5 pixels.
		MotionEvent e = (MotionEvent) messages.get(0).obj;
		IGeoPoint pressed = view.getProjection().fromPixels(e.getX(), e.getY());
		// one pixel at zoom 12 is about 0.0003 degrees
		assertEquals(target.getLatitude(), pressed.getLatitude(), 0.0005);
		assertEquals(target.getLongitude(), pressed.getLongitude(), 0.0005);
	}

	/** Dragging while following ends follow (message 10); the chart under the new centre is reported (11). */
	@Test
	public void draggingEndsFollowAndReportsTheChartUnderTheCentre() throws Exception {
		// Writes one chart file into chart storage, then registers and loads it so ChartManager
		// can find it by its id.
		File dir = ChartTestSupport.initStorage(ctx);
		Dkw2TestFiles.Chart chart = new Dkw2TestFiles.Chart();
		Dkw2TestFiles.write(dir, "c.dkw2", chart);
		ChartTestSupport.registerFiles("c.dkw2");
		ChartTestSupport.load(ctx);
		// 51.9 N lies south of the chart's 52.0–52.1 N band.
		view.getController().setCenter(new GeoPoint(51.9, 4.1));
		// Drops messages posted while the chart was loading.
		messages.clear();

		view.setFollow(true);
		// the chart (52.0 - 52.1 N) lies north of the centre: drag the map down
		Point from = mapPixel(51.9, 4.1, 12), to = mapPixel(52.05, 4.1, 12);
		// Northern points have smaller map y, so from.y − to.y is positive; dragging down by that
		// many pixels brings 52.05 N to the centre.
		drag(200, 20, 200, 20 + (from.y - to.y));
		idle(10);

		assertFalse(view.getFollow());
		assertTrue(view.userInteracting);
		// Message order matters: 10 (follow ended) comes before 11 (chart found).
		assertEquals(10, messages.get(0).what);
		assertEquals(11, messages.get(1).what);
		// The payload is the very chart instance held by ChartManager, not a copy.
		assertSame(ChartManager.getInstance().findChartByGuid(chart.uuid), messages.get(1).obj);
	}

	/** Course-up follow turns the map to the course and keeps the ship at the centre offset. */
	@Test
	public void courseUpFollowKeepsTheShipAtTheCentreOffset() {
		CompassOverlay.NavHolder nav = new CompassOverlay.NavHolder();
		// Course 60° and position, both in radians, with speed 3 and time 0.
		nav.nav = new GpsFix((float) Math.toRadians(60), 3f, Math.toRadians(52.07), Math.toRadians(4.15), 0L);
		CompassOverlay compass = new CompassOverlay(ctx, view, nav, null, UnitConverter.Unit.KNOT);
		view.getOverlays().add(compass);
		// The y offset is a fraction of half the height: 150 + 0.333·150 ≈ 200 px, below the
		// centre.
		view.setCenterOffset(new Vec2(0, 0.333));

		// Activating the compass applies the course-up orientation and recentres on the fix.
		compass.activate();

		// A course of 60° gives orientation −60°, which turns the course to point up the screen.
		assertEquals(-60f, view.getMapOrientation(), 1e-3);
		float[] ship = screenPixel(mapPixel(52.07, 4.15, 12));
		assertEquals(W / 2, ship[0], 1.0);
		assertEquals(H / 2 + 0.333 * H / 2, ship[1], 1.0);
		assertNotNull(view.getProjection());
	}
}
