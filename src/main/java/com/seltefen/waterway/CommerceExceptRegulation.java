/*
 * Holds a COMMERCEEXCEPT regulation with maximum length, beam, draught and height; unlike
 * VesselSizeRegulation, the constructor takes them in length, beam, draught, height order.
 */
package com.seltefen.waterway;

public class CommerceExceptRegulation extends Regulation2 {

	private final float maxLength;
	private final float maxBeam;
	private final float maxDraught;
	private final float maxHeight;

	public CommerceExceptRegulation(long endTime, long startTime, float maxLength, float maxBeam, float maxDraught,
			float maxHeight) {
		super(RegulationType.COMMERCEEXCEPT, endTime, startTime);

		this.maxLength = maxLength;
		this.maxBeam  = maxBeam;
		this.maxDraught = maxDraught;
		this.maxHeight = maxHeight;
	}

}
