package com.seltefen.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.seltefen.chart.ChartDatabaseHelper;
import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartTestSupport;
import com.seltefen.chart.Dkw2TestFiles;
import com.seltefen.map.overlay.CompassOverlay;
import com.seltefen.map.overlay.RouteOverlay;
import com.seltefen.map.overlay.TileLoadingOverlay;
import com.seltefen.map.overlay.TrackOverlay;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.tiles.ChartTileProvider;
import com.seltefen.tiles.TileCacheManager;
import com.seltefen.track.NavTrack;
import com.seltefen.util.UnitConverter;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.WaypointManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.ExpirableBitmapDrawable;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import microsoft.mappoint.TileSystem;

/** The map view drawn into a bitmap: tiles, the layers over them, and their positions after rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewDrawTest {

	private static final int W = 400, H = 300;

	private Context ctx;
	private File chartDir;
	private ChartTileProvider tileProvider;
	private TileLoadingOverlay chartLayer;
	private MapView view;

	@Before
	public void setUp() throws Exception {
		ChartTestSupport.resetSingletons();
		ctx = RuntimeEnvironment.getApplication();
		chartDir = ChartTestSupport.initStorage(ctx);
		// Robolectric's native graphics set up their buffer classes on first use, which must be on
		// this thread and not on a tile decoder thread
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(ByteBuffer.allocate(4));
		// the chart tile reader only reads from mounted storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tileProvider = new ChartTileProvider(new SimpleRegisterReceiver(ctx), ctx, 64);
		TileCacheManager.getInstance(64).clear2();
	}

	/** As MainActivity.initCharts joins them: chart layer at the bottom of the map view. */
	private void makeView() {
		chartLayer = new TileLoadingOverlay(tileProvider, ctx, ChartManager.getInstance());
		// no online background map: the tests have no tile server
		chartLayer.setDrawTilesEnabled(false);
		view = new MapView(ctx, tileProvider.getTileSource(), new DefaultResourceProxyImpl(ctx), tileProvider);
		view.getOverlayManager().setBottomLayer(chartLayer);
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		view.getController().setZoom(12);
		view.getController().setCenter(new GeoPoint(52.05, 4.1));
	}

	/** Draws the view as its parent would: the canvas is moved by the view's scroll. */
	private Bitmap render() {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.GRAY);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		return b;
	}

	private static void savePng(Bitmap b, String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Where a geo point appears on screen, computed from TileSystem and the map orientation. */
	private int[] screenPixel(double lat, double lon) {
		int zoom = view.getZoomLevel();
		Point p = TileSystem.LatLongToPixelXY(lat, lon, zoom, null);
		double dx = p.x - TileSystem.MapSize(zoom) / 2 - view.getScrollX();
		double dy = p.y - TileSystem.MapSize(zoom) / 2 - view.getScrollY();
		double a = Math.toRadians(view.getMapOrientation());
		return new int[] { (int) Math.round(W / 2 + dx * Math.cos(a) - dy * Math.sin(a)),
				(int) Math.round(H / 2 + dx * Math.sin(a) + dy * Math.cos(a)) };
	}

	private static boolean isRed(int c) {
		return Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90;
	}

	/** True if a pixel within 1 px of (x, y) is red. */
	private static boolean redNear(Bitmap b, int[] p) {
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				if (isRed(b.getPixel(p[0] + dx, p[1] + dy))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Background tiles (from the tile cache, as if downloaded) fill the view; the dim setting washes them white. */
	@Test
	public void backgroundTilesDrawAndTheDimSettingLightensThem() throws Exception {
		makeView();
		chartLayer.setDrawTilesEnabled(true);
		Bitmap blue = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		Point centreTile = TileSystem.PixelXYToTileXY(view.getScrollX() + view.getMapSize() / 2,
				view.getScrollY() + view.getMapSize() / 2, null);
		for (int x = centreTile.x - 1; x <= centreTile.x + 1; x++) {
			for (int y = centreTile.y - 1; y <= centreTile.y + 1; y++) {
				TileCacheManager.getInstance(64).putTile(new MapTile(12, x, y), new ExpirableBitmapDrawable(blue));
			}
		}

		Bitmap b = render();
		savePng(b, "mapview-background.png");
		assertEquals(Color.BLUE, b.getPixel(5, 5));
		assertEquals(Color.BLUE, b.getPixel(W - 5, H - 5));

		view.dimScreen = true;
		view.lightenFactor = 0.5f;
		int washed = render().getPixel(5, 5);
		assertEquals(255, Color.blue(washed));
		assertEquals(127, Color.red(washed), 2);
	}

	/** Shows a track along 52.03 N from 4.06 E (its oldest point) to 4.14 E. */
	private TrackOverlay showTrack(String name) {
		NavTrack track = new NavTrack();
		track.name = name;
		track.addPoint(new GpsFix(0f, 0f, Math.toRadians(52.03), Math.toRadians(4.06), 1000L));
		track.addPoint(new GpsFix(0f, 0f, Math.toRadians(52.03), Math.toRadians(4.14), 2000L));
		TrackOverlay trackLayer = TrackOverlay.getInstance(view, new DefaultResourceProxyImpl(ctx));
		ArrayList<NavTrack> tracks = new ArrayList<NavTrack>();
		tracks.add(track);
		trackLayer.setTrackList(tracks);
		trackLayer.setMapView(view);
		return trackLayer;
	}

	/** Track and own ship are drawn where the projection puts their positions, also on a rotated map. */
	@Test
	public void trackAndShipDrawAtTheirPositionsOnARotatedMap() throws Exception {
		makeView();
		TrackOverlay trackLayer = showTrack("");

		CompassOverlay.NavHolder nav = new CompassOverlay.NavHolder();
		nav.nav = new GpsFix(0f, 0f, Math.toRadians(52.065), Math.toRadians(4.14), 0L);
		CompassOverlay ship = new CompassOverlay(ctx, view, nav, null, UnitConverter.Unit.KNOT);
		ship.setShowRings(false);
		view.getOverlays().add(ship);

		view.setMapOrientation(30);
		Bitmap b = render();
		savePng(b, "mapview-rotated-layers.png");
		trackLayer.setTrackList(new ArrayList<NavTrack>());

		int[] shipAt = screenPixel(52.065, 4.14);
		assertTrue("ship at " + shipAt[0] + "," + shipAt[1], redNear(b, shipAt));
		int[] trackMid = screenPixel(52.03, 4.10);
		assertTrue("track at " + trackMid[0] + "," + trackMid[1], redNear(b, trackMid));

		// without the rotation the ship would be elsewhere
		view.setMapOrientation(0);
		int[] unrotated = screenPixel(52.065, 4.14);
		assertTrue(Math.abs(unrotated[0] - shipAt[0]) + Math.abs(unrotated[1] - shipAt[1]) > 20);
	}

	/** A track's name bubble is drawn at the track's oldest point, not at the origin of the map. */
	@Test
	public void trackLabelIsDrawnAtTheTrack() throws Exception {
		makeView();
		TrackOverlay trackLayer = showTrack("Trip");
		trackLayer.setLabelsVisible(true);

		Bitmap b = render();
		savePng(b, "mapview-track-label.png");
		trackLayer.setTrackList(new ArrayList<NavTrack>());

		// the bubble's light green fill lies just right of and below the oldest point
		int[] start = screenPixel(52.03, 4.06);
		boolean green = false;
		for (int y = start[1] + 2; y < start[1] + 10; y++) {
			for (int x = start[0] + 2; x < start[0] + 20; x++) {
				int c = b.getPixel(x, y);
				green |= Color.green(c) > Color.red(c) + 40 && Color.green(c) > Color.blue(c) + 40;
			}
		}
		assertTrue("label at " + start[0] + "," + start[1], green);
	}

	/** The legs of a route are drawn between its points. */
	@Test
	public void routeLegsAreDrawnBetweenItsPoints() throws Exception {
		makeView();
		WaypointManager routes = WaypointManager.initialize(ctx, new Handler(Looper.getMainLooper()), null);
		Route route = routes.createRoute();
		route.addWaypoint(Math.toRadians(52.04), Math.toRadians(4.05), "A");
		route.addWaypoint(Math.toRadians(52.06), Math.toRadians(4.15), "B");
		view.getOverlays().add(new RouteOverlay(view, routes, new DefaultResourceProxyImpl(ctx), ctx,
				UnitConverter.Unit.NMILE, UnitConverter.Unit.M, null));

		try {
			Bitmap b = render();
			savePng(b, "mapview-route.png");
			int[] a = screenPixel(52.04, 4.05), c = screenPixel(52.06, 4.15);
			assertTrue(redNear(b, new int[] { (a[0] + c[0]) / 2, (a[1] + c[1]) / 2 }));
		} finally {
			routes.getRoutes().remove(route);
		}
	}

	/** A test chart is loaded and its tiles are drawn in the map view, under a layer, and shown in a PNG. */
	@Test
	public void chartTilesFromATestChartAreDrawnUnderTheLayers() throws Exception {
		Dkw2TestFiles.Chart chart = new Dkw2TestFiles.Chart();
		Dkw2TestFiles.write(chartDir, "c.dkw2", chart);
		ChartTestSupport.registerFiles("c.dkw2");
		ChartManager.initialize(new ChartDatabaseHelper(ctx), new Handler(Looper.getMainLooper()),
				ChartTestSupport.PID, ChartTestSupport.MODULE, 0, 0, false);
		makeView();
		// at zoom 11 the chart (about 290 x 260 px) lies inside the view
		view.getController().setZoom(11);

		// frames drawn while the charts are still loading: the label layer has no calibration yet
		assertTrue(ChartManager.getInstance().isLoading());
		render();

		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ChartManager.getInstance().isLoading();
			}
		});
		render();
		// tiles are decoded on the provider's threads; they appear once they are cached
		final int[] lowerMiddle = screenPixel(52.01, 4.1);
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Bitmap b = render();
				return b.getPixel(W / 2, H / 2) != Color.GRAY && b.getPixel(lowerMiddle[0], lowerMiddle[1]) != Color.GRAY;
			}
		});

		CompassOverlay.NavHolder nav = new CompassOverlay.NavHolder();
		nav.nav = new GpsFix(0f, 0f, Math.toRadians(52.04), Math.toRadians(4.06), 0L);
		view.getOverlays().add(new CompassOverlay(ctx, view, nav, null, UnitConverter.Unit.KNOT));
		Bitmap b = render();
		savePng(b, "mapview-chart.png");

		assertNotEquals(Color.GRAY, b.getPixel(W / 2, H / 2));
		assertNotEquals(Color.WHITE, b.getPixel(W / 2, H / 2));
		// the chart covers 4.0 - 4.2 E, 52.0 - 52.1 N: outside it the background stays
		int[] west = screenPixel(52.05, 3.97);
		assertEquals(Color.GRAY, b.getPixel(west[0], west[1]));
		assertTrue(redNear(b, screenPixel(52.04, 4.06)));
	}
}
