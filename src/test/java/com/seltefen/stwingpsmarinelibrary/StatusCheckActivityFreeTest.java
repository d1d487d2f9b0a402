/*
 * Runs the free-tier status check against a vendor service started per test from a temporary
 * folder and stopped after it. The single test stores credentials whose password differs from the
 * account on the service, then starts the check activity. It waits for the refusal dialog and
 * presses OK. It then expects the stored e-mail to be empty and the account activity to have been
 * started for a result.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;

import com.seltefen.purchase.ActivationManager;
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
public class StatusCheckActivityFreeTest {

	/**
	 * JUnit creates and deletes this folder around each test; setUp takes a subfolder from it for
	 * the service to serve.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VendorServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		// Started before each test and stopped in tearDown, so no service or state carries over to
		// the next test.
		server = VendorTestSupport.start(tmp.newFolder("served"));
	}

	@After
	public void tearDown() {
		VendorTestSupport.stop(server);
	}

	/**
	 * A stored wrong password is refused at the start as an unknown user: on OK the credentials are
	 * cleared and the log-in screen opens again.
	 */
	@Test
	public void wrongPasswordIsRefusedAndTheLogInScreenOpensAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		server.addAccount("skipper@example.com", "harbour1");
		// The singleton must be initialised with the application before credentials are saved into
		// it.
		ActivationManager store = ActivationManager.getInstance();
		store.init(app);
		// The stored password differs from the one on the service's account, so log-in is refused.
		store.saveCredentials("skipper@example.com", "harbour2");

		StatusCheckActivityFree check = Robolectric.buildActivity(StatusCheckActivityFree.class).setup().get();
		AlertDialog refused = VendorTestSupport.awaitDialog(null);
		assertEquals(check.getString(R.string.statuscheck_connect_unknownuser), VendorTestSupport.messageOf(refused));
		VendorTestSupport.pressOk(refused);
		assertEquals("", store.getEmail());
		// Only an activity started with startActivityForResult shows up here, so a plain
		// startActivity would fail this check.
		assertEquals(UserAccountActivity.class.getName(), shadowOf(check).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
