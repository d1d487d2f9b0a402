package com.seltefen.chart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.seltefen.purchase.ActivationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared steps of the chart tests: process-wide singletons are cleared (a fresh process, as after
 * a restart), and charts are loaded the way MainActivity.initCharts does it.
 */
public class ChartTestSupport {

	public static final int PID = 4711;
	/** Module mask of the test charts: their module bit is 0. */
	public static final int MODULE = 1;

	public static void resetSingletons() throws Exception {
		clear(ChartManager.class, "instance");
		clear(ChartStorage.class, "instance");
		clear(ActivationManager.class, "instance");
	}

	private static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Storage and licence store as the app sets them up; returns the chart folder. */
	public static File initStorage(Context ctx) {
		// the device id the licence store is bound to
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ActivationManager.getInstance().init(ctx);
		return ChartStorage.initialize(ctx).getChartDir().file;
	}

	/**
	 * Registers the files for the test product, as the status check does after a download, and
	 * lets the chart folder list the files the test wrote into it.
	 */
	public static void registerFiles(String... names) {
		ChartStorage.getInstance().getChartDir().refreshChildren(true);
		ActivationManager.getInstance().saveFiles(PID, MODULE, new ArrayList<String>(Arrays.asList(names)));
	}

	/** Loads the catalogue for the test product and returns the final message (what 70). */
	public static Message load(Context ctx) throws Exception {
		final List<Message> done = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 70) {
					done.add(Message.obtain(msg));
				}
				return true;
			}
		});
		ChartManager.initialize(new ChartDatabaseHelper(ctx), handler, PID, MODULE, 0, 0, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !done.isEmpty();
			}
		});
		return done.get(0);
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
