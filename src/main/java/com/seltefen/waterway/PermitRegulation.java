/*
 * Holds a PERMIT regulation with a permit code and an issuing authority, both set once at
 * construction.
 */
package com.seltefen.waterway;

public class PermitRegulation extends Regulation2 {

	private final String permitCode;
	private final String authority;
	
	public PermitRegulation(long endTime, long startTime, String permitCode, String authority) {
		super(RegulationType.PERMIT, endTime, startTime);
		this.permitCode = permitCode;
		this.authority = authority;
	}

}
