/*
 * Holds an INFORMATION regulation carrying free text set once at construction.
 */
package com.seltefen.waterway;

public class InformationRegulation extends Regulation2 {
	
	private final String text;

	public InformationRegulation(long endTime, long startTime, String text) {
		super(RegulationType.INFORMATION, endTime, startTime);
		this.text = text;
	}

}
