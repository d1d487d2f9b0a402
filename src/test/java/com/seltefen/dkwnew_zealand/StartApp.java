package com.seltefen.dkwnew_zealand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.seltefen.billing.StoreStandIn;
import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartTestSupport;
import com.seltefen.chart.Dkw2TestFiles;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.connection.UdpConnection;
import com.seltefen.instruments.InstrumentStore;
import com.seltefen.map.overlay.LabelManager;
import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.map.overlay.TrackOverlay;
import com.seltefen.newscenter.NewsFetcher;
import com.seltefen.stais.TargetCache;
import com.seltefen.tiles.TileCacheManager;
import com.seltefen.util.DisplayUtils;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.services.StService;
import com.seltefen.settings.AppSettings;
import com.seltefen.stnmea.sources.Type1Source;
import com.seltefen.stubs.VendorServiceStandIn;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.stwingpsmarinelibrary.UserAccountActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Starts the program as a user does on a phone: the launcher opens the splash screen, the user
 * taps on, allows the location permission, signs in, accepts the chart download, and the main
 * screen opens. Every activity started on the way is followed. The vendor service stand-in serves
 * the account and a test chart on loopback, and a UDP peer on loopback sends NMEA positions (the
 * free tier reads no TCP input). A PNG of each screen goes to target/screens/.
 */
public class StartApp {

	public static final String EMAIL = "skipper@example.org";
	public static final String PASSWORD = "secret";
	/** Where the NMEA peer puts the boat: inside the test chart. */
	public static final double LAT = 52.05, LON = 4.1;

	public final Application app = RuntimeEnvironment.getApplication();
	public VendorServiceStandIn server;
	public ActivityController<MainActivity> main;
	public ServiceController<StService> service;
	/** Start requests for StService that MainActivity made. */
	public int serviceStarts;
	private NmeaPeer peer;
	private int shot;
	private String name;

	/**
	 * Runs the whole start; returns with the main screen resumed and a position on its HUD. The
	 * PNGs are named name-NN-screen.png.
	 */
	public static StartApp run(File work, String name) throws Exception {
		StartApp s = new StartApp();
		s.name = name;
		s.start(work);
		return s;
	}

	private void start(File work) throws Exception {
		// a fresh install in a fresh process, on a phone with storage and 1 GB free
		freshProcess();
		StoreStandIn.reset();
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(app.getExternalFilesDir(""), 1 << 20, 1 << 18, 1 << 18);
		// and a compass (rotation vector sensor)
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		// The host's native graphics look up java.nio classes the first time a bitmap is filled from
		// a buffer. On a chart tile thread that a cancelled load interrupts, that lookup fails and
		// aborts the JVM; done once here on the main thread, it is cached.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(java.nio.ByteBuffer.allocate(4));

		// the vendor service with an account and the chart of this app's product
		int pid = app.getResources().getInteger(ResourceIds.IntegerResources.pid);
		int module = app.getResources().getInteger(ResourceIds.IntegerResources.module);
		File served = new File(work, "served");
		Dkw2TestFiles.Chart chart = new Dkw2TestFiles.Chart();
		chart.pid = pid;
		chart.title = "Start chart";
		Dkw2TestFiles.write(served, "start.dkw2", chart);
		server = new VendorServiceStandIn(served, pid, module, "CODE1");
		server.addAccount(EMAIL, PASSWORD);
		server.start();
		peer = new NmeaPeer();
		// the app's settings point its servers (the key AppSettings.setServerBaseUrl writes; the app
		// itself initialises its settings on start) and its GPS input at the stand-ins
		app.getSharedPreferences("Seltefen.DKW1800.Settings", 0).edit()
				.putString("server_base_url", server.getBaseUrl()).commit();
		gpsFrom(peer.port);

		// the launcher starts the launcher activity
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", launch);
		Activity splash = Robolectric.buildActivity(classOf(launch), launch).setup().get();
		screen(splash, "splash");
		((SplashActivity) splash).onSplashButtonClick(null);

		// the status check asks for the location permission; the user taps OK, then allow
		Activity check = follow(splash, false);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no permission rationale", rationale);
		screen(rationale.getWindow().getDecorView(), "permission");
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
		assertNotNull("no permission request", request);
		shadowOf(app).grantPermissions(request.requestedPermissions);
		int[] granted = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		idle();

		// online, the check needs an account: the user signs in
		Intent signInIntent = shadowOf(check).getNextStartedActivityForResult().intent;
		Activity signIn = Robolectric.buildActivity(classOf(signInIntent), signInIntent).setup().get();
		((EditText) signIn.findViewById(ResourceIds.Ids.UserAccountEditEmail)).setText(EMAIL);
		((EditText) signIn.findViewById(ResourceIds.Ids.UserAccountEditPassword)).setText(PASSWORD);
		screen(signIn, "signin");
		((UserAccountActivity) signIn).onButtonOKClick(null);
		assertTrue(signIn.isFinishing());
		shadowOf(check).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

		// the service lists the chart; the user accepts the download
		AlertDialog download = awaitDialog(rationale);
		screen(check, "statuscheck");
		screen(download.getWindow().getDecorView(), "download");
		download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> check.isFinishing());
		screen(check, "statuscheck-done");

		// the main screen, and StService as the system runs it for the main screen's start request
		// (onCreate, onStartCommand), its binder handed to the main screen's bind
		Intent mainIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		Intent serviceIntent = new Intent(app, StService.class);
		service = Robolectric.buildService(StService.class, serviceIntent).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, StService.class), service.get().onBind(serviceIntent));
		main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		// the shadow lists binds among the started services
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (StService.class.getName().equals(started.getComponent().getClassName())) {
				serviceStarts++;
			}
		}
		serviceStarts -= shadowOf(app).getBoundServiceConnections().size();

		// charts loaded and drawn, a position from the peer on the HUD
		waitFor(() -> !ChartManager.getInstance().isLoading() && main.get().stService != null);
		peer.startSending(LAT, LON);
		waitFor(() -> main.get().currentPosition != null);
	}

	/** Clears what a process keeps between activities: singletons and first-start flags. */
	public static void freshProcess() throws Exception {
		ChartTestSupport.resetSingletons();
		for (Class<?> c : new Class<?>[] { AppSettings.class, WaypointManager.class, LabelManager.class,
				MeteoOverlay.class, TrackOverlay.class, NewsFetcher.class, WaterwayNetwork.class,
				TargetCache.class, TileCacheManager.class, MainActivity.class }) {
			set(c, "instance", null);
		}
		set(MainActivity.class, "firstStart", true);
		set(MainActivity.class, "firstResume", true);
		set(MainActivity.class, "currentTrack", null);
		set(MainActivity.class, "mainHandler", null);
		WaypointManager.resetNavigationFlag();
		DisplayUtils.appContext = null;
		DisplayUtils.externalFilesDir = null;
		DisplayUtils.sdCardDir = null;
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The GPS instrument on a UDP connection at the port, as the connection settings screens store it. */
	private void gpsFrom(int port) {
		ConnectionManager cm = ConnectionManager.create(app);
		UdpConnection feed = new UdpConnection("NMEA feed", 0, port);
		feed.addDevice(1);
		cm.addConnection(feed);
		Type1Source gps = new Type1Source("GPS", 0);
		gps.setConnection(cm.findConnection("NMEA feed"));
		gps.setEnabled(true);
		InstrumentStore.open(app).save(gps);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** The next activity the given one started, created and resumed as the system would. */
	public static Activity follow(Activity from, boolean forResult) throws Exception {
		Intent next = forResult ? shadowOf(from).getNextStartedActivityForResult().intent
				: shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		return Robolectric.buildActivity(classOf(next), next).setup().get();
	}

	/** The NMEA peer reports the boat at the new position from its next sentence on. */
	public void moveBoat(double lat, double lon) {
		peer.moveTo(lat, lon);
	}

	/** Ends the main screen, the service and the stand-ins. */
	public void stop() {
		if (peer != null) {
			peer.stop();
		}
		// a finishing main screen ends the process in onDestroy (System.exit), so it is left be
		if (main != null && !main.get().isFinishing()) {
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		if (server != null) {
			server.stop();
		}
		StoreStandIn.reset();
	}

	public void screen(Activity activity, String name) throws Exception {
		screen(activity.getWindow().getDecorView(), name);
	}

	/** Draws the view tree into a bitmap and writes it to target/screens/NN-name.png. */
	public Bitmap screen(View root, String name) throws Exception {
		idle();
		int w = root.getWidth(), h = root.getHeight();
		if (w == 0 || h == 0) {
			w = app.getResources().getDisplayMetrics().widthPixels;
			h = app.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, w, root.getMeasuredHeight());
			h = Math.max(1, root.getMeasuredHeight());
		}
		return png(root, w, h, String.format("%s-%02d-%s", this.name, ++shot, name));
	}

	/** Draws the laid-out view tree into a bitmap and writes it to target/screens/name.png. */
	public static Bitmap png(View root, String name) throws Exception {
		return png(root, root.getWidth(), root.getHeight(), name);
	}

	private static Bitmap png(View root, int w, int h, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		root.draw(c);
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return b;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Shows frames of the screen for two seconds, so animations that advance as the screen is
	 * drawn (the drawer sliding open, the map moving) run to their end.
	 */
	public static void settle(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100; i++) {
			decor.draw(c);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/** Runs the main looper until the condition holds (network and chart work run on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		ChartTestSupport.waitFor(condition);
	}

	private static AlertDialog awaitDialog(final AlertDialog previous) throws Exception {
		waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != previous && latest.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * An NMEA talker on loopback: sends an RMC sentence to the app's UDP port once a second, as a
	 * GPS does. (Each fix blinks the LED for 400 ms on the app's shared serial task queue; faster
	 * fixes would pile those up and hold back the app's server requests.)
	 */
	static class NmeaPeer {
		final int port;
		private volatile boolean running;
		private volatile byte[] sentence;
		private Thread thread;

		NmeaPeer() throws Exception {
			try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
				port = probe.getLocalPort();
			}
		}

		void startSending(double lat, double lon) {
			moveTo(lat, lon);
			running = true;
			thread = new Thread(() -> {
				try (DatagramSocket out = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
					while (running) {
						byte[] data = sentence;
						out.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					running = false;
				}
			});
			thread.setDaemon(true);
			thread.start();
		}

		void moveTo(double lat, double lon) {
			sentence = rmc(lat, lon).getBytes(StandardCharsets.US_ASCII);
		}

		void stop() {
			running = false;
		}

		static String rmc(double lat, double lon) {
			String body = String.format(java.util.Locale.US, "GPRMC,101500,A,%02d%06.3f,N,%03d%06.3f,E,5.2,45.0,150624,,,A",
					(int) lat, (lat - (int) lat) * 60, (int) lon, (lon - (int) lon) * 60);
			int sum = 0;
			for (char c : body.toCharArray()) {
				sum ^= c;
			}
			return "$" + body + "*" + String.format("%02X", sum) + "\r\n";
		}
	}
}
