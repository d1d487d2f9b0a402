package com.seltefen.billing;

/**
 * A purchase as the store reports it: item type ("inapp" or "subs"), the product id (sku), the
 * signed purchase data (the store's original JSON) with its signature, and whether a
 * subscription renews.
 */
public class Purchase {

	private final String itemType;
	private final String sku;
	private final String signedData;
	private final String signature;
	private final boolean autoRenewing;

	public Purchase(String itemType, String sku, String signedData, String signature, boolean autoRenewing) {
		this.itemType = itemType;
		this.sku = sku;
		this.signedData = signedData;
		this.signature = signature;
		this.autoRenewing = autoRenewing;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getSignedData() {
		return signedData;
	}

	public String getSignature() {
		return signature;
	}

	public boolean isAutoRenewing() {
		return autoRenewing;
	}
}
