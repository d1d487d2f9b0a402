/*
 * Runs the full status check against a vendor service started per test from a temporary folder
 * that tests can also write files into. The first test stores a licence tier for this device, lets
 * the service refuse the licence, and checks that the stored value is gone and the app ends. The
 * second opens the chart-set list, picks the listed set and passes the result to a new status
 * check. That check must then download the chart file byte for byte into chart storage. Async
 * steps are waited for by polling or by awaiting the dialog.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.dkwnew_zealand.StartApp;
import com.seltefen.chart.ChartTestSupport;
import com.seltefen.chart.Dkw2TestFiles;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.stubs.VendorServiceStandIn;
import com.seltefen.util.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics give real layout sizes and drawing, which the height check and the PNG capture
 * in the chart-set test rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusCheckActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VendorServiceStandIn server;
	/**
	 * Kept as a field so a test can place files, such as the chart, where the service serves them
	 * from.
	 */
	private File served;

	@Before
	public void setUp() throws Exception {
		served = tmp.newFolder("served");
		server = VendorTestSupport.start(served);
	}

	@After
	public void tearDown() {
		VendorTestSupport.stop(server);
	}

	/**
	 * The licence service refuses: the check shows the unknown-product error, drops the tier stored
	 * by an earlier session, and on OK ends without starting the app.
	 */
	@Test
	public void refusedLicenceStopsTheStartAndDropsTheStoredTier() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivationManager store = ActivationManager.getInstance();
		store.init(app);
		String deviceId = DeviceId.getDeviceId2(app);
		// Stores a tier for this package and device; the assertion below shows it reads back
		// before the check runs.
		store.saveEntry(app.getPackageName(), deviceId, "7", 69632);
		// Used as the default for getStoredInt. After the refusal, getting this default back is
		// how the test shows the stored entry was dropped.
		int buildTier = app.getResources().getInteger(R.integer.appid);
		assertEquals(69632, store.getStoredInt(app.getPackageName(), deviceId, buildTier));

		StatusCheckActivity check = Robolectric.buildActivity(StatusCheckActivity.class).setup().get();
		AlertDialog refused = VendorTestSupport.awaitDialog(null);
		assertEquals(check.getString(R.string.statuscheck_acterror_unknownproduct), VendorTestSupport.messageOf(refused));
		assertEquals(buildTier, store.getStoredInt(app.getPackageName(), deviceId, buildTier));

		VendorTestSupport.pressOk(refused);
		// Finishing with no next started activity means OK closed the check without starting the
		// app.
		assertTrue(check.isFinishing());
		assertNull(shadowOf(check).getNextStartedActivity());
	}

	/**
	 * The set screen (which the check opens once the licence is granted, here opened directly) lists
	 * the chart set the account holds; picked and downloaded, the check brings its chart.
	 */
	@Test
	public void chartSetIsListedPickedAndDownloaded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		File chartDir = ChartTestSupport.initStorage(app);
		// Registers 1 << 20 = 1048576 total blocks with 1 << 18 = 262144 free and available for
		// the external files directory, so free-space queries there return these figures.
		ShadowStatFs.registerStats(DisplayUtils.resolveExternalFilesDir(app), 1 << 20, 1 << 18, 1 << 18);
		// Writes a chart into the served folder and keeps its bytes to compare with the downloaded
		// copy at the end.
		byte[] chart = Files.readAllBytes(Dkw2TestFiles.write(served, "alpha.dkw2", new Dkw2TestFiles.Chart()).toPath());
		server.addAccount("user@example.com", "secret");
		server.addChartSet("user@example.com", "New Zealand", "North Island");
		ActivationManager.getInstance().saveCredentials("user@example.com", "secret");

		ActivityController<AvailableChartSetsActivity> sets = Robolectric.buildActivity(AvailableChartSetsActivity.class).setup();
		final ListView list = sets.get().findViewById(R.id.lvAvailableSets);
		// The list fills asynchronously, so this polls until it has two rows; the set sits in row
		// 1.
		ChartTestSupport.waitFor(() -> list.getChildCount() == 2);
		TextView name = list.getChildAt(1).findViewById(R.id.tvAvailableSetName);
		assertEquals("North Island", name.getText().toString());
		// Shown, non-zero height and a visible rectangle together prove the row is laid out and on
		// screen, not merely present.
		assertTrue(name.isShown() && name.getHeight() > 0 && name.getGlobalVisibleRect(new Rect()));
		StartApp.png(sets.get().getWindow().getDecorView(), "chartsets-listed");

		// Clicks row 1 to select it, then the download menu item; the activity must finish with
		// the pick as a "CSResult" extra of PID and MODULE joined by "_".
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		shadowOf(sets.get()).clickMenuItem(R.id.menu_availablesets_download);
		assertTrue(sets.get().isFinishing());
		String picked = shadowOf(sets.get()).getResultIntent().getStringExtra("CSResult");
		assertEquals(ChartTestSupport.PID + "_" + ChartTestSupport.MODULE, picked);

		// The picked value goes into the same "CSResult" extra that the set screen returned.
		StatusCheckActivity check = Robolectric.buildActivity(StatusCheckActivity.class,
				new Intent(app, StatusCheckActivity.class).putExtra("CSResult", picked)).setup().get();
		AlertDialog download = VendorTestSupport.awaitDialog(null);
		VendorTestSupport.pressOk(download);
		// The download runs asynchronously, so this polls until the check finishes before reading
		// the file.
		ChartTestSupport.waitFor(() -> check.isFinishing());
		assertArrayEquals(chart, Files.readAllBytes(new File(chartDir, "alpha.dkw2").toPath()));
	}
}
