package com.seltefen.billing;

/**
 * Holds the purchase being prepared: the sku, its subscription type (0 = one-time product) and
 * the nonce the vendor server handed out for it, which the purchase check sends back.
 */
public class NonceHelper {

	private static NonceHelper instance = null;

	private String data = "";
	private int status = 0;
	private String nonce = "";

	private NonceHelper() {
	}

	public static synchronized NonceHelper getInstance() {
		if (instance == null) {
			instance = new NonceHelper();
		}
		return instance;
	}

	/** Starts a new purchase; the nonce of an earlier one is dropped. */
	public void prepare(String sku, int subType) {
		data = sku;
		status = subType;
		nonce = "";
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public String getNonce() {
		return nonce;
	}

	public String getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}
}
