/*
 * Drives the account screens against a local server that VendorTestSupport starts from a new
 * temporary folder before each test and stops afterwards. One test follows account creation from
 * the connect screen. The connect activity asks for the create activity's result, the form is
 * filled and confirmed, and the success dialog is dismissed. The test then passes the create
 * activity's result back to the connect activity by hand, and the connect activity reports that it
 * has connected. The other test checks that the create and log-in screens refuse an empty e-mail
 * field.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.seltefen.stubs.VendorServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectUserAccountActivityTest {

	/**
	 * Each test gets its own empty folder, removed afterwards, for the server to serve from.
	 */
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
	 * Throws ClassCastException if the view is not an EditText, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** An account made on the create screen opened from the connect screen is then logged in with. */
	@Test
	public void accountCreatedOnItsScreenLogsInAfterwards() throws Exception {
		ConnectUserAccountActivity connect = Robolectric.buildActivity(ConnectUserAccountActivity.class).setup().get();
		connect.onButtonCreateClick(null);
		// Robolectric records the intent for a result instead of starting the activity, so the
		// test builds the create screen from that intent itself.
		ShadowActivity.IntentForResult started = shadowOf(connect).getNextStartedActivityForResult();
		assertEquals(UserAccountCreateActivity.class.getName(), started.intent.getComponent().getClassName());

		UserAccountCreateActivity create = Robolectric.buildActivity(UserAccountCreateActivity.class, started.intent).setup().get();
		type(create, R.id.UserAccountEditEmail, "skipper@example.com");
		type(create, R.id.UserAccountEditEmail2, "skipper@example.com");
		type(create, R.id.UserAccountEditPassword, "harbour1");
		type(create, R.id.UserAccountEditPassword2, "harbour1");
		create.onButtonOKClick(null);
		// With null as the earlier dialog, any dialog ends the wait; the later call passes this
		// dialog so that only the connect screen's own dialog counts.
		AlertDialog created = VendorTestSupport.awaitDialog(null);
		assertEquals(create.getString(R.string.useraccount_create_ok), VendorTestSupport.messageOf(created));
		VendorTestSupport.pressOk(created);
		// Pressing OK on the success dialog finishes the create screen, so its result code and
		// intent are set before they are read below.
		assertTrue(create.isFinishing());

		// Results are not routed between activities built separately, so the create screen's
		// result is delivered to the connect screen here.
		shadowOf(connect).receiveResult(started.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		AlertDialog connected = VendorTestSupport.awaitDialog(created);
		assertEquals(connect.getString(R.string.statuscheck_connect_ok), VendorTestSupport.messageOf(connected));
	}

	/**
	 * An empty e-mail field: the create screen says so without asking the server and stays open;
	 * the log-in screen returns nothing.
	 */
	@Test
	public void emptyEmailFieldIsRefused() throws Exception {
		UserAccountCreateActivity create = Robolectric.buildActivity(UserAccountCreateActivity.class).setup().get();
		type(create, R.id.UserAccountEditPassword, "harbour1");
		type(create, R.id.UserAccountEditPassword2, "harbour1");
		create.onButtonOKClick(null);
		// No wait is needed here, because the refusal dialog is already the latest alert right
		// after the click.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(create.getString(R.string.statuscheck_noemail), VendorTestSupport.messageOf(refused));
		VendorTestSupport.pressOk(refused);
		assertFalse(create.isFinishing());

		// The log-in screen gets a password but no e-mail; OK leaves it open with no result
		// intent.
		UserAccountActivity login = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		type(login, R.id.UserAccountEditPassword, "harbour1");
		login.onButtonOKClick(null);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getResultIntent());
	}
}
