/*
 * Holds a VHFREPORT regulation with a VhfReportLevel, a message and an integer level, all fixed at
 * construction and exposed through getters.
 */
package com.seltefen.waterway;

public class VhfReportRegulation extends Regulation2 {

	public enum VhfReportLevel {
		NEGATIVE, BOTH, POSITIVE;
	}
	
	private final VhfReportLevel reportType;
	private final String message;
	private final int level;

	public VhfReportRegulation(long endTime, long startTime, VhfReportLevel reportType, String message, int level) {
		super(RegulationType.VHFREPORT, endTime, startTime);
		this.message = message;
		this.level = level;
		this.reportType = reportType;
	}

	public String getMessage() {
		return message;
	}

	public int getLevel() {
		return level;
	}

	public VhfReportLevel getReportType() {
		return reportType;
	}
}
