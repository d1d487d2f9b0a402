/*
 * Holds a VHFSECTOR regulation naming a sector and its number, both fixed at construction and read
 * through getters.
 */
package com.seltefen.waterway;

public class VhfSectorRegulation extends Regulation2 {
	
	private final String sectorName;
	private final int sectorNumber;

	public VhfSectorRegulation(long endTime, long startTime, String sectorName, int sectorNumber) {
		super(RegulationType.VHFSECTOR, endTime, startTime);
		this.sectorName = sectorName;
		this.sectorNumber = sectorNumber;	
	}
	
	public String getSectorName() {
		return sectorName;
	}
	
	public int getSectorNumber() {
		return sectorNumber;
	}
}
