/*
 * Holds a SHIPPINGCLASS regulation whose payload is a single shipping class stored as a byte.
 */
package com.seltefen.waterway;

public class ShippingClassRegulation extends Regulation2 {

	private final byte shippingClass;

	public ShippingClassRegulation(long endTime, long startTime, byte shippingClass) {
		super(RegulationType.SHIPPINGCLASS, endTime, startTime);
		this.shippingClass = shippingClass;
	}

	public byte getShippingClass() {
		return shippingClass;
	}
}
