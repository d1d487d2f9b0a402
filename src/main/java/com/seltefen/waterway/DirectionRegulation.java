/*
 * Holds a DIRECTION regulation whose only payload is whether the stretch is one-way.
 */
package com.seltefen.waterway;

public class DirectionRegulation extends Regulation2 {

	private final boolean oneWay;

	public DirectionRegulation(long endTime, long startTime, boolean oneWay) {
		super(RegulationType.DIRECTION, endTime, startTime);
		this.oneWay = oneWay;
	}
	
	public boolean isOneWay() {
		return oneWay;
	}
}
