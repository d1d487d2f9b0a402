package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;
import android.content.Intent;
import android.view.View;

import com.seltefen.dkwnew_zealand.StartApp;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.osmdroid.util.GeoPoint;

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
		ActivationManager.getInstance().saveEntry(start.app.getPackageName(),
				new DeviceId(start.app).toFormattedId(), "1", 69633);
		start.main.recreate();
		StartApp.settle(start.main.get());
		openEach(new Object[][] {
				{ R.id.Mnu_btRoute, RteManagerActivity.class },
				{ R.id.Mnu_btAisList, com.seltefen.stais.TargetListActivity.class },
				{ R.id.Mnu_btMeteo, MeteoTidesActivity.class },
				{ R.id.Mnu_btData, DataPlotterActivity.class },
				{ R.id.Mnu_btUpgrade, IabActivity.class } });

		// man overboard: a waypoint at the boat, navigated to
		MainActivity main = start.main.get();
		tapInDrawer(main, R.id.Mnu_btMob);
		assertNotNull(WaypointManager.getInstance().getLastWaypoint());
		start.screen(main, "main-mob");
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
		main.findViewById(R.id.Mnu_btCenter).performClick();
		StartApp.settle(main);

		// a long press next to the boat (a press on the boat grabs it to move it on the screen)
		com.seltefen.map.view.MapView map = mapView(main);
		android.graphics.Point boat = map.getProjection().toPixels(new GeoPoint(StartApp.LAT, StartApp.LON), null);
		android.graphics.Rect screen = map.getProjection().getScreenRect();
		float x = boat.x - screen.left + 60, y = boat.y - screen.top;
		long t = android.os.SystemClock.uptimeMillis();
		shadowOf(start.app).clearNextStartedActivities();
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
		StartApp.idle();

		Intent menuIntent = shadowOf(start.app).getNextStartedActivity();
		assertNotNull("no map menu", menuIntent);
		assertEquals(MapViewLongPressMenu.class.getName(), menuIntent.getComponent().getClassName());
		ActivityController<MapViewLongPressMenu> menu = Robolectric.buildActivity(MapViewLongPressMenu.class, menuIntent).setup();
		start.screen(menu.get(), "map-menu");
		menu.get().findViewById(R.id.LngprsMnu_CreateActWaypoint).performClick();
		assertTrue(menu.get().isFinishing());
		shadowOf(main).receiveResult(menuIntent, shadowOf(menu.get()).getResultCode(), shadowOf(menu.get()).getResultIntent());
		StartApp.settle(main);

		com.seltefen.waypoint.RouteNavigator navigator = WaypointManager.getInstance().getNavigation();
		assertNotNull(navigator);
		com.seltefen.util.LatLong target = navigator.getCurrentPoint().getPosition();
		org.osmdroid.api.IGeoPoint pressed = map.getProjection().fromPixels(x, y);
		assertEquals(pressed.getLatitude(), Math.toDegrees(target.latitude), 1e-4);
		assertEquals(pressed.getLongitude(), Math.toDegrees(target.longitude), 1e-4);
		// the HUD shows the course to it from the next fix on
		StartApp.waitFor(() -> main.findViewById(R.id.hudInfoWpLayout2).getVisibility() == View.VISIBLE);

		final android.view.ViewGroup alarms = main.findViewById(R.id.Notifications_area_hud);
		StartApp.waitFor(() -> alarms.getChildCount() > 0);
		start.screen(main, "main-navigating");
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
