/*
 * Tests the in-app purchase screen against the local account server and a store whose answer the
 * test sets. The test registers an account and one product on the server and saves the credentials
 * in ActivationManager; the shop then lists that product plus a licence number row.
 * buyFirstProduct clicks buy, picks the store in the shop-selection dialog and waits until
 * NonceHelper holds a nonce, which shows that the purchase flow has begun. The first purchase ends
 * unpaid and leaves the stored tier at the build's own app id. After setPaidAnswer, the same
 * purchase stores the paid tier, and DisplayUtils no longer reports an invalid app id.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.seltefen.billing.NonceHelper;
import com.seltefen.billing.StoreStandIn;
import com.seltefen.chart.ChartTestSupport;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {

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
	 * Buys the first listed product through the store, waits until the purchase flow has started,
	 * and returns the shop selection dialog.
	 */
	private static AlertDialog buyFirstProduct(IabActivity shop) throws Exception {
		// The dialog shown before the click is kept so that awaitDialog waits for a newer one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) shop.findViewById(ResourceIds.Ids.listViewBillingProducts);
		list.getAdapter().getView(0, null, list).findViewById(ResourceIds.Ids.btProductBuy).performClick();
		AlertDialog shopSelect = VendorTestSupport.awaitDialog(before);
		shopSelect.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Google Play
		// The nonce is polled until it is not empty, because that is the sign that the purchase
		// flow has started.
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !NonceHelper.getInstance().getNonce().isEmpty();
			}
		});
		// Runs whatever the flow posted to the main looper before the caller checks dialogs or
		// storage.
		shadowOf(Looper.getMainLooper()).idle();
		return shopSelect;
	}

	/**
	 * A purchase in the shop ends unpaid and stores no tier; with the store's paid answer the same
	 * purchase is checked with the server and the tier it buys is stored and unlocked.
	 */
	@Test
	public void purchaseEndsUnpaidUnlessTheStoreAnswersPaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server.addAccount("skipper@example.com", "harbour1");
		server.addProduct("marine", 0);
		ActivationManager store = ActivationManager.getInstance();
		store.init(app);
		store.saveCredentials("skipper@example.com", "harbour1");
		String deviceId = DeviceId.getDeviceId2(app);
		// The build's app id is also the default given to getStoredInt, so reading it back means
		// no tier was stored.
		int buildTier = app.getResources().getInteger(R.integer.appid);

		IabActivity shop = Robolectric.buildActivity(IabActivity.class).setup().get();
		final ListView list = (ListView) shop.findViewById(ResourceIds.Ids.listViewBillingProducts);
		// The product list fills from the server after the screen is built, so the test waits for
		// both rows.
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2; // the product and the licence number row
			}
		});

		AlertDialog shopSelect = buyFirstProduct(shop);
		// No newer dialog than the shop selection appeared, so the unpaid purchase showed no
		// success message.
		assertSame(shopSelect, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(buildTier, store.getStoredInt(app.getPackageName(), deviceId, buildTier));
		assertTrue(DisplayUtils.isInvalidAppId(app));

		// From here the store answers paid for product "marine" with 69632, the value expected in
		// storage afterwards.
		StoreStandIn.setPaidAnswer("marine", 69632);
		// The shop-selection dialog from this purchase is the baseline, so the wait ends on the
		// dialog that follows it.
		AlertDialog bought = VendorTestSupport.awaitDialog(buyFirstProduct(shop));
		assertEquals(shop.getString(R.string.shop_psuc_text), VendorTestSupport.messageOf(bought));
		assertEquals(69632, store.getStoredInt(app.getPackageName(), deviceId, buildTier));
		assertFalse(DisplayUtils.isInvalidAppId(app));
	}
}
