package com.seltefen.billing;

/**
 * Outcome of a billing operation: the store's response code (0 = OK, 1 = cancelled by the user,
 * 3 = billing unavailable, negative = the helper's own errors) and a message. After a purchase it
 * also carries the vendor server's verification in ResultData.
 */
public class BillingResult {

	/** The vendor server's answer to a purchase: its result code, the product and module bought,
	 * the subscription type and the activation data. */
	public static class ResultData {
		public int responseCode = -1;
		public int productId;
		public int subId;
		public int extra;
		public String sku = "";
	}

	private final int response;
	private final String message;
	private ResultData resultData;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public BillingResult(int response, String message, ResultData resultData) {
		this(response, message);
		this.resultData = resultData;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public ResultData getResultData() {
		return resultData;
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response: " + response + ")";
	}
}
