package com.seltefen.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.util.GeometryException;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.util.List;

/**
 * Connects the shop screen to the app store (StoreStandIn here): setup, the inventory query and
 * the purchase flows, each answered on the main thread. Response codes are the store's (0 OK,
 * 1 cancelled by the user) and the helper's own (-1003 purchase check failed). A paid purchase is
 * checked with the vendor server (c=cho, with the nonce NonceHelper holds) before the purchase
 * listener hears of it; the server's answer travels in BillingResult.ResultData.
 */
public class BillingHelper {

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase info);
	}

	public static class BillingException extends Exception {
		public BillingException(String message) {
			super(message);
		}
	}

	private final Activity activity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean disposed = false;
	private boolean asyncInProgress = false;
	private BillingClient checkoutClient;

	public BillingHelper(Activity activity) {
		this.activity = activity;
	}

	public void startSetup(final SetupListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!disposed) {
					listener.onSetupFinished(new BillingResult(0, "Setup successful."));
				}
			}
		});
	}

	/**
	 * Details are looked up for the listed in-app and subscription skus; the purchases are all the
	 * store holds.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> inappSkus, List<String> subsSkus,
			final InventoryListener listener) throws BillingException {
		startAsync("queryInventory");

		final Inventory inventory = new Inventory();
		if (querySkuDetails) {
			for (String sku : inappSkus) {
				inventory.addDetails(StoreStandIn.findDetails(sku));
			}
			for (String sku : subsSkus) {
				inventory.addDetails(StoreStandIn.findDetails(sku));
			}
		}
		for (Purchase purchase : StoreStandIn.ownedPurchases()) {
			inventory.addPurchase(purchase);
		}

		mainHandler.post(new Runnable() {
			public void run() {
				asyncInProgress = false;
				if (!disposed) {
					listener.onInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String extraData)
			throws BillingException {
		launch("inapp", sku, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String extraData)
			throws BillingException {
		launch("subs", sku, listener, extraData);
	}

	/**
	 * The store shows no purchase screen of its own, so no activity result belongs to a purchase
	 * flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
		if (checkoutClient != null) {
			checkoutClient.cancel();
		}
	}

	private void launch(String itemType, String sku, final PurchaseListener listener, String payload) throws BillingException {
		startAsync("launchPurchaseFlow");

		Purchase purchase = StoreStandIn.buy(sku, itemType, payload);
		if (purchase == null) {
			finishPurchase(listener, new BillingResult(1, "User canceled."), null);
		} else {
			checkPurchase(purchase, listener);
		}
	}

	/**
	 * The vendor server checks the purchase. Its result code, product, module and activation data
	 * become the result data; the subscription type is that of the item NonceHelper prepared.
	 */
	private void checkPurchase(final Purchase purchase, final PurchaseListener listener) {
		Handler replyHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				BillingResult.ResultData data = new BillingResult.ResultData();
				data.responseCode = msg.what;
				if (msg.what == 0) {
					JSONObject answer = checkoutClient.getResult();
					data.productId = answer.optInt("UPid");
					data.subId = answer.optInt("UMod");
					data.sku = answer.optString("Act");
					data.extra = NonceHelper.getInstance().getStatus();
				}
				finishPurchase(listener, new BillingResult(0, "Purchase checked.", data), purchase);
				return true;
			}
		});

		try {
			checkoutClient = new BillingClient(activity, replyHandler);
		} catch (GeometryException e) {
			finishPurchase(listener, new BillingResult(-1003, "Purchase check failed: " + e.getMessage()), purchase);
			return;
		} catch (MalformedURLException e) {
			finishPurchase(listener, new BillingResult(-1003, "Purchase check failed: " + e.getMessage()), purchase);
			return;
		}

		if (checkoutClient.requestCheckout(ActivationManager.getInstance(), purchase.getSignedData(), purchase.getSignature()) != 0) {
			finishPurchase(listener, new BillingResult(-1003, "Purchase check failed."), purchase);
		}
	}

	private void finishPurchase(final PurchaseListener listener, final BillingResult result, final Purchase purchase) {
		mainHandler.post(new Runnable() {
			public void run() {
				asyncInProgress = false;
				if (!disposed) {
					listener.onPurchaseFinished(result, purchase);
				}
			}
		});
	}

	private void startAsync(String operation) throws BillingException {
		if (asyncInProgress) {
			throw new BillingException("Can't start " + operation + " because another async operation is in progress.");
		}
		asyncInProgress = true;
	}
}
