// Stand-in for the Play billing store: it takes no payment (a purchase ends cancelled, queries hold no purchases); only a test's own call sets a paid answer.
package com.seltefen.billing;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every product it is asked about under its sku, without a price. A purchase is paid only
 * for the sku a test named with setPaidAnswer; the vendor check of such a purchase (c=cho) then
 * answers the product id the test gave. Every other purchase ends cancelled by the user.
 */
public class StoreStandIn {

	private static String paidSku = null;
	private static int paidProductId = 0;
	private static final List<Purchase> sold = new ArrayList<Purchase>();

	/** For tests only: purchases of sku are paid, and the vendor check names productId. */
	public static synchronized void setPaidAnswer(String sku, int productId) {
		paidSku = sku;
		paidProductId = productId;
	}

	/** Back to unpaid, with nothing sold. */
	public static synchronized void reset() {
		paidSku = null;
		paidProductId = 0;
		sold.clear();
	}

	static ProductDetails findDetails(String sku) {
		return new ProductDetails(sku, sku, "", "");
	}

	static synchronized List<Purchase> ownedPurchases() {
		return new ArrayList<Purchase>(sold);
	}

	/** The purchase, or null when it ends unpaid (cancelled). */
	static synchronized Purchase buy(String sku, String itemType, String payload) {
		if (paidSku == null || !paidSku.equals(sku)) {
			return null;
		}
		String signedData = "{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseState\":0,\"developerPayload\":"
				+ JSONObject.quote(payload) + "}";
		Purchase purchase = new Purchase(itemType, sku, signedData, "", "subs".equals(itemType));
		sold.add(purchase);
		return purchase;
	}

	/**
	 * The vendor server's answer to a purchase check: for a purchase this store sold paid, result 0
	 * with the product id and the sku as activation data; otherwise 6 (not activated).
	 */
	public static synchronized String checkoutAnswer(String signedData) {
		for (Purchase purchase : sold) {
			if (purchase.getSignedData().equals(signedData)) {
				return "{\"Result\":0,\"UPid\":" + paidProductId + ",\"Act\":" + JSONObject.quote(purchase.getSku()) + ",\"UMod\":0}";
			}
		}
		return "{\"Result\":6}";
	}
}
