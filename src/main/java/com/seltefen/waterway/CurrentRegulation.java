/*
 * Holds a CURRENT regulation: a speed and whether it applies with the flow, both fixed at
 * construction and exposed through getters.
 */
package com.seltefen.waterway;

public class CurrentRegulation extends Regulation2 {
	
	private final float speed;
	private final boolean withFlow;

	public CurrentRegulation(long endTime, long startTime, float speed, boolean withFlow) {
		super(RegulationType.CURRENT, endTime, startTime);
		this.speed = speed;
		this.withFlow = withFlow;
	}

	public float getSpeed() {
		return speed;
	}

	public boolean isWithFlow() {
		return withFlow;
	}
}
