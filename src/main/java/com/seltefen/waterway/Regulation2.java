/*
 * Base for time-windowed regulations: each subclass passes its own RegulationType and the window's
 * end and start times to this constructor.
 */
package com.seltefen.waterway;

public class Regulation2 {
	
	public enum RegulationType {
		DIRECTION, SHIPPINGCLASS, VESSELSIZE, VHFREPORT, VHFSECTOR, PERMIT, CURRENT, BANK, COMMERCEEXCEPT, INFORMATION;
	};

	protected final RegulationType type;
	protected final long startTime;
	protected final long endTime;

	/**
	 * Takes endTime before startTime; callers must keep that order.
	 */
	public Regulation2(RegulationType type, long endTime, long startTime) {
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	public RegulationType getType() {
		return type;
	}
	
	public int getRank(long time) {
		return 0;
	}
}
