package com.seltefen.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer of an inventory query: product details and purchases, each by sku.
 */
public class Inventory {

	private final Map<String, ProductDetails> details = new HashMap<String, ProductDetails>();
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addDetails(ProductDetails productDetails) {
		details.put(productDetails.getSku(), productDetails);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public ProductDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
