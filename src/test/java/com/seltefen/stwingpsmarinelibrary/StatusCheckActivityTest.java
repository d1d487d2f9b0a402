package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.stubs.VendorServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusCheckActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VendorServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		server = VendorTestSupport.start(tmp.newFolder("served"));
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
		store.saveEntry(app.getPackageName(), deviceId, "7", 69632);
		int buildTier = app.getResources().getInteger(R.integer.appid);
		assertEquals(69632, store.getStoredInt(app.getPackageName(), deviceId, buildTier));

		StatusCheckActivity check = Robolectric.buildActivity(StatusCheckActivity.class).setup().get();
		AlertDialog refused = VendorTestSupport.awaitDialog(null);
		assertEquals(check.getString(R.string.statuscheck_acterror_unknownproduct), VendorTestSupport.messageOf(refused));
		assertEquals(buildTier, store.getStoredInt(app.getPackageName(), deviceId, buildTier));

		VendorTestSupport.pressOk(refused);
		assertTrue(check.isFinishing());
		assertNull(shadowOf(check).getNextStartedActivity());
	}
}
