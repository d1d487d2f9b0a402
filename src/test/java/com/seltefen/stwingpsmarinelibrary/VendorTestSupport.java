package com.seltefen.stwingpsmarinelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.seltefen.billing.StoreStandIn;
import com.seltefen.chart.ChartTestSupport;
import com.seltefen.settings.AppSettings;
import com.seltefen.stubs.VendorServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Shared steps of the account, licence and shop tests: a fresh process (singletons cleared, the
 * store unpaid) pointed at the vendor service stand-in, and waiting for the next dialog.
 */
public class VendorTestSupport {

	public static VendorServiceStandIn start(File folder) throws Exception {
		ChartTestSupport.resetSingletons();
		StoreStandIn.reset();
		Context ctx = RuntimeEnvironment.getApplication();
		// the device id the licence store is bound to
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		VendorServiceStandIn server = new VendorServiceStandIn(folder, ChartTestSupport.PID, ChartTestSupport.MODULE, "CODE1");
		server.start();
		AppSettings.getInstance().initialize(ctx);
		AppSettings.getInstance().setServerBaseUrl(server.getBaseUrl());
		return server;
	}

	public static void stop(VendorServiceStandIn server) {
		AppSettings.getInstance().setServerBaseUrl(null);
		server.stop();
		StoreStandIn.reset();
	}

	/** Runs the main looper until a dialog other than previous is the latest one shown. */
	public static AlertDialog awaitDialog(final AlertDialog previous) throws Exception {
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && latest != previous && latest.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the dialog's OK button and runs what it posts. */
	public static void pressOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
