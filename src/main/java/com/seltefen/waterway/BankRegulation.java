/*
 * Holds a BANK regulation with its time window and a restricted flag, both set once at
 * construction.
 */
package com.seltefen.waterway;

public class BankRegulation extends Regulation2 {
	
	private final boolean restricted;

	public BankRegulation(long endTime, long startTime, boolean restricted) {
		super(RegulationType.BANK, endTime, startTime);
		this.restricted = restricted;
	}

}
