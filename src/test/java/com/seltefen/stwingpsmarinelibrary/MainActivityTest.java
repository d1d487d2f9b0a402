package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.seltefen.chart.Dkw2TestFiles;
import com.seltefen.dkwnew_zealand.StartApp;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.waterway.NetworkTestFiles;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.GribDownloader;
import com.seltefen.weather.GribReadingTest;
import com.seltefen.weather.LayerHelper;
import com.seltefen.weather.WeatherTestFiles;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.osmdroid.util.GeoPoint;

import java.io.File;
import java.util.Calendar;

/** The main screen once started: its drawer and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Rule
	public TemporaryFolder work = new TemporaryFolder();
	private StartApp start;

	@After
	public void tearDown() {
		if (start != null) {
			start.stop();
		}
	}

	/** Stores the plus tier, as the paid status check stores the app id, and starts the main screen anew. */
	private MainActivity toPlusTier() {
		ActivationManager.getInstance().saveEntry(start.app.getPackageName(),
				new DeviceId(start.app).toFormattedId(), "1", 69633);
		start.main.recreate();
		StartApp.settle(start.main.get());
		return start.main.get();
	}

	/** Taps a drawer item as the user does: opens the drawer, then taps the item's button. */
	private void tapInDrawer(MainActivity main, int id) {
		main.findViewById(R.id.Mnu_btMenu).performClick();
		StartApp.settle(main);
		View item = main.findViewById(id);
		assertTrue(item.isShown());
		item.performClick();
		StartApp.settle(main);
	}

	/**
	 * Taps each drawer item; the screen it starts is created, shown and closed as the system would,
	 * and the main screen resumes.
	 */
	private void openEach(Object[][] items) throws Exception {
		MainActivity main = start.main.get();
		for (Object[] item : items) {
			shadowOf(start.app).clearNextStartedActivities();
			tapInDrawer(main, (Integer) item[0]);
			Intent next = shadowOf(start.app).getNextStartedActivity();
			assertNotNull("nothing opened for " + ((Class<?>) item[1]).getSimpleName(), next);
			assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());

			start.main.pause().stop();
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					(Class<? extends Activity>) item[1], next).setup();
			start.screen(screen.get(), "drawer-" + ((Class<?>) item[1]).getSimpleName());
			screen.pause().stop().destroy();
			shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
			start.main.restart().start().resume();
			StartApp.settle(main);
		}
	}

	/**
	 * Each item of the free app's drawer opens its screen, which shows and closes without a crash,
	 * and the main screen resumes after it. The track buttons record, pause and stop a track.
	 */
	@Test
	public void everyDrawerItemOpensItsScreen() throws Exception {
		start = StartApp.run(work.getRoot(), "drawer");
		MainActivity main = start.main.get();
		for (int row : new int[] { R.id.Mnu_rowbtRoute, R.id.Mnu_rowbtAisList, R.id.Mnu_rowbtMeteo,
				R.id.Mnu_rowbtData, R.id.Mnu_rowbtMob, R.id.Mnu_rowbtUpgrade, R.id.Mnu_rowbtStAds }) {
			assertEquals(View.GONE, main.findViewById(row).getVisibility());
		}
		Object[][] items = {
				{ R.id.Mnu_btChart, ChartManagerActivity.class },
				{ R.id.Mnu_btShow, ShowOnChartDialog.class },
				{ R.id.Mnu_btWaypoint, WptManagerActivity.class },
				{ R.id.Mnu_btTrack, TrackManagerActivity.class },
				{ R.id.Mnu_btInstruments, InstrumentsFragmentActivity.class },
				{ R.id.Mnu_btSettings, SettingsFragmentsAdaptiveActivity.class },
				{ R.id.Mnu_btAbout, AboutDialog.class } };
		openEach(items);

		// the track buttons: record, pause, stop
		View record = main.findViewById(R.id.Mnu_CtrlbtRecord);
		tapInDrawer(main, R.id.Mnu_CtrlbtRecord);
		assertFalse(record.isEnabled());
		assertTrue(main.findViewById(R.id.Mnu_CtrlbtPause).isEnabled());
		tapInDrawer(main, R.id.Mnu_CtrlbtPause);
		tapInDrawer(main, R.id.Mnu_CtrlbtStop);
		assertTrue(record.isEnabled());
		assertFalse(main.findViewById(R.id.Mnu_CtrlbtStop).isEnabled());
	}

	/**
	 * With the plus tier stored, as the paid status check stores the app id the server returns,
	 * the main screen shows the tier's drawer items, and each opens its screen.
	 */
	@Test
	public void plusTierDrawerItemsOpenTheirScreens() throws Exception {
		start = StartApp.run(work.getRoot(), "plus");
		toPlusTier();
		// a forecast file the user imported, with wind and pressure
		Calendar ref = WeatherTestFiles.utc(2024, 3, 10, 6);
		WeatherTestFiles.write(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/imported/forecast.grb"),
				WeatherTestFiles.grib1(33, ref, 0, GribReadingTest.U0), WeatherTestFiles.grib1(34, ref, 0, GribReadingTest.V0),
				WeatherTestFiles.grib1(2, ref, 0, GribReadingTest.P0));
		openEach(new Object[][] {
				{ R.id.Mnu_btRoute, RteManagerActivity.class },
				{ R.id.Mnu_btAisList, com.seltefen.stais.TargetListActivity.class },
				{ R.id.Mnu_btMeteo, MeteoTidesActivity.class },
				{ R.id.Mnu_btData, DataPlotterActivity.class },
				{ R.id.Mnu_btUpgrade, IabActivity.class } });

		// the meteo screen lists the imported file with a toggle for each of its layers
		MainActivity main = start.main.get();
		start.main.pause().stop();
		ActivityController<MeteoTidesActivity> meteo = Robolectric.buildActivity(MeteoTidesActivity.class).setup();
		TextView imported = meteo.get().findViewById(R.id.MeteoTidesSource);
		assertEquals("forecast.grb", imported.getText().toString());
		for (int toggle : new int[] { R.id.MeteoTidesSource, R.id.toggleButton_wind, R.id.toggleButton_press }) {
			View view = meteo.get().findViewById(toggle);
			assertTrue(view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
		}
		assertFalse(meteo.get().findViewById(R.id.toggleButton_temp).isShown());
		start.screen(meteo.get(), "meteo-imported");
		// the list scrolls to its last toggle, and the labels are light on any layer colour (pressure's is black)
		View last = meteo.get().findViewById(R.id.toggleButton_rws_waves_zwartemeer);
		View toggles = (View) last.getParent();
		((ScrollView) toggles.getParent()).scrollTo(0, toggles.getHeight());
		assertTrue(last.getGlobalVisibleRect(new Rect()));
		assertEquals(Color.WHITE, ((TextView) meteo.get().findViewById(R.id.toggleButton_press)).getCurrentTextColor());
		meteo.pause().stop().destroy();
		start.main.restart().start().resume();
		StartApp.settle(main);

		// man overboard: a waypoint at the boat, navigated to
		tapInDrawer(main, R.id.Mnu_btMob);
		assertNotNull(WaypointManager.getInstance().getLastWaypoint());
		start.screen(main, "main-mob");
	}

	/** The coastal forecast's area list, open when the meteo screen is recreated, closes instead of crashing. */
	@Test
	public void meteoAreaListClosesWhenTheScreenIsRecreated() throws Exception {
		start = StartApp.run(work.getRoot(), "area");
		toPlusTier();
		ActivityController<MeteoTidesActivity> meteo = Robolectric.buildActivity(MeteoTidesActivity.class).setup();
		meteo.get().requestDownload(LayerHelper.DataSource.kustfijn);
		shadowOf(meteo.get().getMainLooper()).idle();
		assertTrue(meteo.get().getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GribDownloader.AreaDialog));

		meteo.recreate();
		shadowOf(meteo.get().getMainLooper()).idle();
		assertFalse(meteo.get().getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GribDownloader.AreaDialog));
		meteo.pause().stop().destroy();
	}

	/**
	 * While a route is navigated, the route manager opened from the drawer offers to stop that
	 * route, but not to start another route that has no waypoint to start at.
	 */
	@Test
	public void routeManagerOffersNoStartForARouteWithoutWaypoints() throws Exception {
		start = StartApp.run(work.getRoot(), "rtestart");
		MainActivity main = toPlusTier();
		WaypointManager manager = WaypointManager.getInstance();
		com.seltefen.waypoint.Route navigated = manager.createRoute();
		navigated.addWaypoint(Math.toRadians(52.06), Math.toRadians(4.11), "Buoy");
		manager.startNavigation(navigated.getWaypoint(0), System.currentTimeMillis());
		com.seltefen.waypoint.Route empty = manager.createRoute();

		shadowOf(start.app).clearNextStartedActivities();
		tapInDrawer(main, R.id.Mnu_btRoute);
		Intent next = shadowOf(start.app).getNextStartedActivity();
		start.main.pause().stop();
		ActivityController<RteManagerActivity> screen = Robolectric.buildActivity(RteManagerActivity.class, next).setup();
		com.seltefen.fragments.RteManagerFragment rteManager = (com.seltefen.fragments.RteManagerFragment)
				screen.get().getSupportFragmentManager().findFragmentByTag("rteMgrFragment");
		android.widget.ListView list = rteManager.getListView();
		for (com.seltefen.waypoint.Route route : new com.seltefen.waypoint.Route[] { navigated, empty }) {
			rteManager.onListItemClick(list, null, ((android.widget.ArrayAdapter<com.seltefen.waypoint.Route>) list.getAdapter()).getPosition(route), 0);
			StartApp.idle();
			assertEquals(route == navigated, shadowOf(screen.get()).getOptionsMenu().findItem(R.id.menu_rtemanager_rtestart).isEnabled());
		}
		screen.pause().stop().destroy();
	}

	/**
	 * Every page of the settings shows what the device allows (no chart move button without an SD
	 * card, no compass follow mode without a compass), and a value changed there takes effect on the
	 * main screen when it resumes: the HUD shows the position in decimal degrees once that format is
	 * chosen.
	 */
	@Test
	public void settingChangedInSettingsShowsOnTheMainScreen() throws Exception {
		start = StartApp.run(work.getRoot(), "settings");
		MainActivity main = start.main.get();
		final TextView position = main.findViewById(R.id.hudInfoLayoutValuePos);
		assertTrue(position.getText().toString(), position.getText().toString().contains("03.0000'"));

		shadowOf(start.app).clearNextStartedActivities();
		tapInDrawer(main, R.id.Mnu_btSettings);
		Intent next = shadowOf(start.app).getNextStartedActivity();
		start.main.pause().stop();
		ActivityController<SettingsFragmentsAdaptiveActivity> settings =
				Robolectric.buildActivity(SettingsFragmentsAdaptiveActivity.class, next).setup();
		// every page of the settings shows
		androidx.viewpager.widget.ViewPager pager = settings.get().findViewById(R.id.Settings_Pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			StartApp.idle();
			start.screen(settings.get(), "settings-page" + page);
		}
		// Advanced (the last page): the move button carries the move; with no SD card no button shows
		SettingsFragmentsAdaptiveActivity.SettingsPagerAdapter pages =
				(SettingsFragmentsAdaptiveActivity.SettingsPagerAdapter) pager.getAdapter();
		View advanced = pages.getFragment(pages.getCount() - 1).getView();
		assertTrue(advanced.findViewById(R.id.button_move_charts).hasOnClickListeners());
		assertEquals(0, shownButtons(advanced));
		// Display: without a compass, the compass follow mode is not offered
		SensorManager sensors = (SensorManager) start.service.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).removeSensor(compass);
		pager.setCurrentItem(1, false);
		StartApp.idle();
		View followModes = pages.getFragment(1).getView().findViewById(R.id.radioGroupFollowMode);
		assertEquals(View.GONE, followModes.findViewById(R.id.switch_followModeCompass).getVisibility());
		pages.getFragment(1).getView().scrollTo(0, followModes.getTop());
		start.screen(settings.get(), "settings-display-no-compass");
		shadowOf(sensors).addSensor(compass);
		pager.setCurrentItem(0, false);
		StartApp.idle();
		settings.get().findViewById(R.id.radio_posformat_d).performClick();
		settings.get().onBackPressed();
		settings.pause().stop().destroy();
		shadowOf(main).receiveResult(next, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
		start.main.restart().start().resume();

		StartApp.waitFor(() -> position.getText().toString().contains("52.050000"));
		start.screen(main, "main-decimal-degrees");
	}

	private static int shownButtons(View view) {
		if (view instanceof android.widget.Button) {
			return view.isShown() ? 1 : 0;
		}
		int shown = 0;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			shown += shownButtons(((android.view.ViewGroup) view).getChildAt(i));
		}
		return shown;
	}

	/**
	 * What the service reports reaches the main screen's handler: a compass reading turns the
	 * heading (80), a point sent to the screen centres the map on it (60). Back and yes close the
	 * main screen.
	 */
	@Test
	public void serviceMessagesReachTheMainScreen() throws Exception {
		start = StartApp.run(work.getRoot(), "service");
		MainActivity main = start.main.get();

		SensorManager sensors = (SensorManager) start.app.getSystemService(Context.SENSOR_SERVICE);
		// the device turned 90 degrees clockwise about the vertical: heading east
		SensorEvent east = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
				new float[] { 0f, 0f, (float) -Math.sin(Math.PI / 4), (float) Math.cos(Math.PI / 4) }).build();
		shadowOf(sensors).sendSensorEventToListeners(east);
		StartApp.idle();
		// east, with the local variation applied
		assertEquals(Math.PI / 2, main.orientation, 0.1);
		assertEquals(start.service.get().getTrueHeading(), main.orientation, 1e-6);

		start.service.get().sendPosition(new GeoPoint(52.02, 4.03));
		StartApp.idle();
		assertEquals(52.02, mapCenter(main).getLatitude(), 0.01);
		assertEquals(4.03, mapCenter(main).getLongitude(), 0.01);

		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartApp.idle();
		assertTrue(main.isFinishing());
	}

	private static org.osmdroid.api.IGeoPoint mapCenter(MainActivity main) {
		return mapView(main).getMapCenter();
	}

	/**
	 * A long press on the map opens the map menu; "navigate to here" makes the pressed point the
	 * target, whose course the HUD shows. With the approach alarm on and the boat within its
	 * distance, the service's alarm (message 100) shows on the main screen.
	 */
	@Test
	public void longPressOnTheMapNavigatesToThePressedPoint() throws Exception {
		start = StartApp.run(work.getRoot(), "longpress");
		MainActivity main = start.main.get();
		start.app.getSharedPreferences("Seltefen.DKW1800.Settings", 0).edit()
				.putBoolean("navigationWaypointAlarmOn", true).putInt("navigationWaypointAlarmDistanceM", 5000)
				.putBoolean("navigationWaypointAlarmSound", false).commit();

		// a long press next to the boat (a press on the boat grabs it to move it on the screen)
		com.seltefen.map.view.MapView map = mapView(main);
		android.graphics.PointF beside = besideTheBoat(main);
		float x = beside.x, y = beside.y;
		ActivityController<MapViewLongPressMenu> menu = longPress(main, x, y);
		start.screen(menu.get(), "map-menu");
		choose(main, menu, R.id.LngprsMnu_CreateActWaypoint);

		com.seltefen.waypoint.RouteNavigator navigator = WaypointManager.getInstance().getNavigation();
		assertNotNull(navigator);
		com.seltefen.util.LatLong target = navigator.getCurrentPoint().getPosition();
		org.osmdroid.api.IGeoPoint pressed = map.getProjection().fromPixels(x, y);
		assertEquals(pressed.getLatitude(), Math.toDegrees(target.latitude), 1e-4);
		assertEquals(pressed.getLongitude(), Math.toDegrees(target.longitude), 1e-4);
		// the HUD shows the course to it from the next fix on, and the distance to go from the boat
		StartApp.waitFor(() -> main.findViewById(R.id.hudInfoWpLayout2).getVisibility() == View.VISIBLE);
		assertDistanceToGo(main, new com.seltefen.util.RhumbLine(new com.seltefen.util.LatLong(Math.toRadians(StartApp.LAT),
				Math.toRadians(StartApp.LON)), target).getLength());

		final android.view.ViewGroup alarms = main.findViewById(R.id.Notifications_area_hud);
		StartApp.waitFor(() -> alarms.getChildCount() > 0);
		start.screen(main, "main-navigating");
	}

	/**
	 * Dragging the waypoint navigated to, off any fairway, adds the boat's position to its route
	 * once for the drag, not once for every move of the finger.
	 */
	@Test
	public void draggingTheNavigatedWaypointAddsTheBoatPointOnce() throws Exception {
		start = StartApp.run(work.getRoot(), "dragtarget");
		MainActivity main = start.main.get();
		android.graphics.PointF beside = besideTheBoat(main);
		choose(main, longPress(main, beside.x, beside.y), R.id.LngprsMnu_CreateActWaypoint);
		com.seltefen.waypoint.Route route = WaypointManager.getInstance().getNavigation().getRoute();
		int points = route.getWaypointCount();

		drag(mapView(main), beside.x, beside.y, 10, 10, 5);
		assertEquals(points + 1, route.getWaypointCount());
	}

	/**
	 * Off the charts the map shows the online tiles the tile server (the chart file service
	 * stand-in) serves, here of one colour; on the chart, the chart tiles draw over them.
	 */
	@Test
	public void onlineTilesShowOffTheChartsAndChartTilesOverThem() throws Exception {
		// the tile downloader's client sends the path as the app builds it, as Android's legacy HTTP
		// client does (the Apache HttpClient 4.5 in its place merges a double slash)
		org.osmdroid.http.HttpClientFactory.setFactoryInstance(() -> {
			org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			client.addRequestInterceptor((request, context) -> ((org.apache.http.impl.client.RequestWrapper) request).setURI(java.net.URI.create(
					((org.apache.http.client.methods.HttpUriRequest) ((org.apache.http.impl.client.RequestWrapper) request).getOriginal()).getURI().getRawPath())));
			return client;
		});
		start = StartApp.run(work.getRoot(), "tiles");
		MainActivity main = start.main.get();
		com.seltefen.map.view.MapView map = mapView(main);
		// zoom 12 on the west edge of the chart (4.0 - 4.2 E, 52.0 - 52.1 N)
		map.getController().setZoom(12);
		map.getController().setCenter(new GeoPoint(StartApp.LAT, 4.0));
		// the tile server serves tiles of one colour there
		final int tileColour = 0xff20c0ff;
		Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		tile.eraseColor(tileColour);
		android.graphics.Point px = org.osmdroid.util.TileSystem.LatLongToPixelXY(StartApp.LAT, 4.0, 12, null);
		android.graphics.Point centre = org.osmdroid.util.TileSystem.PixelXYToTileXY(px.x, px.y, null);
		for (int x = centre.x - 2; x <= centre.x + 2; x++) {
			for (int y = centre.y - 2; y <= centre.y + 2; y++) {
				java.io.File f = new java.io.File(work.getRoot(), "served/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/12/" + y + "/" + x);
				f.getParentFile().mkdirs();
				try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
					tile.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
		}

		// west of the chart its tiles show; on the chart, the chart's tiles over them
		final int[] off = onScreen(main, map, StartApp.LAT, 3.95), on = onScreen(main, map, StartApp.LAT, 4.05);
		StartApp.waitFor(() -> {
			Bitmap b = draw(main);
			return b.getPixel(off[0], off[1]) == tileColour && b.getPixel(on[0], on[1]) != tileColour
					&& b.getPixel(on[0], on[1]) != Color.GRAY;
		});
		start.screen(main, "main-online-tiles");
	}

	/** Where a point appears in the main screen's window. */
	private static int[] onScreen(MainActivity main, com.seltefen.map.view.MapView map, double lat, double lon) {
		android.graphics.Point p = map.getProjection().toPixels(new GeoPoint(lat, lon), null);
		android.graphics.Rect screen = map.getProjection().getScreenRect();
		int[] at = new int[2];
		map.getLocationInWindow(at);
		return new int[] { at[0] + p.x - screen.left, at[1] + p.y - screen.top };
	}

	private static Bitmap draw(MainActivity main) {
		View decor = main.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		return b;
	}

	/** Starts the app with the plus tier and begins a route from the map menu, at a quarter of the map's size. */
	private MainActivity routeBegunOnTheMap(String name) throws Exception {
		start = StartApp.run(work.getRoot(), name);
		MainActivity main = toPlusTier();
		com.seltefen.map.view.MapView map = mapView(main);
		choose(main, longPress(main, map.getWidth() / 4f, map.getHeight() / 4f), R.id.LngprsMnu_CreateRoute);
		return main;
	}

	/**
	 * With the plus tier, a route begun from the map menu on a fresh install is stored: the main
	 * screen started anew, with the waypoint manager read from storage as at a start, shows it.
	 */
	@Test
	public void routeMadeOnTheMapIsThereAfterARestart() throws Exception {
		MainActivity main = routeBegunOnTheMap("route");
		assertEquals(1, WaypointManager.getInstance().getRoutes().size());
		java.util.UUID route = WaypointManager.getInstance().getRoutes().get(0).getUuid();

		// the main screen closes, the process ends (the waypoint manager with it), the main screen
		// starts again
		start.main.pause().stop().destroy();
		java.lang.reflect.Field instance = WaypointManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		start.main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		StartApp.settle(start.main.get());
		assertNotNull(WaypointManager.getInstance().findRoute(route));
		start.screen(start.main.get(), "main-route");
	}

	/**
	 * A slow pan of the map, in steps each below the edit layers' pan threshold, adds no point:
	 * neither to a route being edited nor, in waypoint edit mode, a waypoint.
	 */
	@Test
	public void slowPanWhileEditingAddsNoPoint() throws Exception {
		MainActivity main = routeBegunOnTheMap("slowpan");
		com.seltefen.map.view.MapView map = mapView(main);
		com.seltefen.waypoint.Route route = WaypointManager.getInstance().findActiveRoute();
		assertEquals(1, route.getWaypointCount());
		// a slow pan: 30 steps of 2 px, each below the edit layers' pan threshold
		drag(map, map.getWidth() * 3 / 4f, map.getHeight() * 3 / 4f, -2, 0, 30);
		assertEquals(1, route.getWaypointCount());
		main.findViewById(R.id.button_stop_edit).performClick();
		StartApp.settle(main);

		choose(main, longPress(main, map.getWidth() / 4f, map.getHeight() * 3 / 4f), R.id.LngprsMnu_ToggleEditWpt);
		int waypoints = WaypointManager.getInstance().getUserGroup().getGeocacheCount();
		drag(map, map.getWidth() * 3 / 4f, map.getHeight() / 4f, -2, 0, 30);
		assertEquals(waypoints, WaypointManager.getInstance().getUserGroup().getGeocacheCount());
	}

	/** Drags the map from (x, y) in the given number of steps of (dx, dy), then lifts the finger. */
	private static void drag(com.seltefen.map.view.MapView map, float x, float y, float dx, float dy, int steps) {
		long t = android.os.SystemClock.uptimeMillis();
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
		}
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (steps + 1) * 10, android.view.MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps, 0));
		StartApp.idle();
	}

	/** Centres the map on the boat and gives the screen point 60 px right of it. */
	private static android.graphics.PointF besideTheBoat(MainActivity main) {
		main.findViewById(R.id.Mnu_btCenter).performClick();
		StartApp.settle(main);
		com.seltefen.map.view.MapView map = mapView(main);
		android.graphics.Point boat = map.getProjection().toPixels(new GeoPoint(StartApp.LAT, StartApp.LON), null);
		android.graphics.Rect screen = map.getProjection().getScreenRect();
		return new android.graphics.PointF(boat.x - screen.left + 60, boat.y - screen.top);
	}

	/**
	 * With an inland code stored and the network file in place, the main screen loads the network
	 * by itself and draws its fairways (on a chart that covers them); a double tap on a fairway
	 * opens its section screen; with the plus tier, a route drawn across the network is planned
	 * round the bridge that the boat (3.3 m high) does not fit under; and "navigate to here" on a
	 * fairway navigates to the point on that fairway.
	 */
	@Test
	public void loadedNetworkIsDrawnHitRoutedAndNavigated() throws Exception {
		Dkw2TestFiles.Chart chart = new Dkw2TestFiles.Chart();
		chart.pid = RuntimeEnvironment.getApplication().getResources().getInteger(ResourceIds.IntegerResources.pid);
		chart.lat0 = 51.99;
		chart.lat1 = 52.02;
		chart.lon0 = 4.99;
		chart.lon1 = 5.04;
		Dkw2TestFiles.write(new File(work.getRoot(), "served"), "network.dkw2", chart);
		StartApp.freshProcess();
		com.seltefen.chart.ChartTestSupport.initStorage(RuntimeEnvironment.getApplication());
		com.seltefen.waterway.WaterwayNetworkTest.storeInlandCode();
		File file = new File(ActivationManager.getInstance().getNetworkPath(RuntimeEnvironment.getApplication(), true));
		file.getParentFile().mkdirs();
		NetworkTestFiles.write(file, 3);
		start = StartApp.run(work.getRoot(), "network");
		MainActivity main = start.main.get();
		StartApp.waitFor(() -> WaterwayNetwork.getInstance() != null && !WaterwayNetwork.getInstance().isLoading());
		WaterwayNetwork network = WaterwayNetwork.getInstance();
		// the boat at J0, where R0 starts
		start.moveBoat(52.0, 5.0);
		StartApp.waitFor(() -> Math.abs(main.currentPosition.getLongitude() - Math.toRadians(5.0)) < 1e-6);

		com.seltefen.map.view.MapView map = mapView(main);
		map.getController().setZoom(14);
		map.getController().setCenter(new GeoPoint(52.004, 5.015));
		StartApp.settle(main);
		// the fairway's colour on the middle of R2 (J1 to J3)
		final int[] r2 = onScreen(main, map, 52.004, 5.0125);
		StartApp.waitFor(() -> draw(main).getPixel(r2[0], r2[1]) == Color.rgb(126, 186, 229));
		start.screen(main, "network");

		// a double tap on R2 opens its section screen
		shadowOf(start.app).clearNextStartedActivities();
		touch(map, r2[0], r2[1], 50);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		touch(map, r2[0], r2[1], 50);
		Intent section = shadowOf(start.app).getNextStartedActivity();
		assertNotNull("no section screen", section);
		assertEquals(SectionInfoActivity.class.getName(), section.getComponent().getClassName());
		assertEquals(network.getReach(2).getUuid().toString(), section.getStringExtra("SectionInfoUUID"));

		// a new route from R0 to behind the lock on R4: the 3.3 m boat goes round the 2 m bridge on R1
		MainActivity plus = toPlusTier();
		map = mapView(plus);
		int[] from = onScreen(plus, map, 52.0, 5.003);
		choose(plus, longPress(plus, from[0], from[1]), R.id.LngprsMnu_CreateRoute);
		com.seltefen.waypoint.Route route = WaypointManager.getInstance().findActiveRoute();
		int[] to = onScreen(plus, map, 52.0, 5.028);
		touch(map, to[0], to[1], 50);
		StartApp.waitFor(() -> route.getWaypointCount() == 2 && route.getWaypoint(1).getRouteData() != null
				&& route.getWaypoint(1).getRouteData().getRank() == com.seltefen.route.NodeLabel.REACHED);
		com.seltefen.route.Chart edge = route.getWaypoint(1).getRouteData().getToEdge();
		StringBuilder reaches = new StringBuilder();
		for (int i = 0; i < edge.getSegmentCount(); i++)
			for (int r = 0; r < network.reachCount(); r++)
				if (edge.getSegment(i).getStop() == network.getReach(r))
					reaches.append(r);
		assertEquals("0234", reaches.toString());
		start.screen(plus, "network-route");
		plus.findViewById(R.id.button_stop_edit).performClick();

		// navigate to a point on R1, off the route
		int[] target = onScreen(plus, map, 52.0, 5.0125);
		choose(plus, longPress(plus, target[0], target[1]), R.id.LngprsMnu_CreateActWaypoint);
		com.seltefen.waypoint.RouteNavigator navigator = WaypointManager.getInstance().getNavigation();
		assertNotNull(navigator);
		assertEquals(network.getReach(1), navigator.getRoute().getWaypoint(1).getProfile());
		// from the boat at J0 along R0 and R1 to the target
		assertDistanceToGo(plus, network.getReach(0).getLength() + navigator.getRoute().getWaypoint(1).getProfileParam());
		start.screen(plus, "network-navigating");
	}

	/** The HUD shows the distance to go, in nautical miles, once the route to the target is planned. */
	private static void assertDistanceToGo(MainActivity main, double metres) throws Exception {
		final TextView dtg = main.findViewById(R.id.hudInfoLayoutValueDTG);
		StartApp.waitFor(() -> dtg.getText().toString().endsWith("nmile"));
		String shown = dtg.getText().toString();
		assertEquals(metres / 1852, Double.parseDouble(shown.replace("nmile", "")), 0.01);
	}

	/** Touches the map at (x, y) for the given time. */
	private static void touch(com.seltefen.map.view.MapView map, float x, float y, long millis) {
		long t = android.os.SystemClock.uptimeMillis();
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + millis, android.view.MotionEvent.ACTION_UP, x, y, 0));
		StartApp.idle();
	}

	/** Presses the map at (x, y) for a second; returns the map menu it opens, shown. */
	private ActivityController<MapViewLongPressMenu> longPress(MainActivity main, float x, float y) {
		shadowOf(start.app).clearNextStartedActivities();
		touch(mapView(main), x, y, 1000);

		Intent menuIntent = shadowOf(start.app).getNextStartedActivity();
		assertNotNull("no map menu", menuIntent);
		assertEquals(MapViewLongPressMenu.class.getName(), menuIntent.getComponent().getClassName());
		return Robolectric.buildActivity(MapViewLongPressMenu.class, menuIntent).setup();
	}

	/** Taps the menu's button; the menu closes and hands its choice to the main screen. */
	private static void choose(MainActivity main, ActivityController<MapViewLongPressMenu> menu, int button) {
		menu.get().findViewById(button).performClick();
		assertTrue(menu.get().isFinishing());
		shadowOf(main).receiveResult(menu.get().getIntent(), shadowOf(menu.get()).getResultCode(), shadowOf(menu.get()).getResultIntent());
		StartApp.settle(main);
	}

	private static com.seltefen.map.view.MapView mapView(MainActivity main) {
		android.view.ViewGroup content = main.findViewById(R.id.mapContent);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof com.seltefen.map.view.MapView) {
				return (com.seltefen.map.view.MapView) content.getChildAt(i);
			}
		}
		throw new AssertionError("no map view");
	}
}
