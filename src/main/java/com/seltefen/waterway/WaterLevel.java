/*
 * Holds a height with the LevelType it is measured in, plus a clearance and a NapReference that
 * Bridge and WaterLevelCheck use to choose how clearance is computed.
 */
package com.seltefen.waterway;

public class WaterLevel {

	public enum LevelType {
		UNKNOWN, BOEZEMLEVEL, MEANWATERLEVEL, CANALLEVEL, LAKELEVEL, NAP, POLDERLEVEL, WEIRLEVEL, HSWLEVEL;
	};

	public enum NapReference {
		UNKNOWN, NAPDEFAULT, NAPWATERLEVEL, CLEARANCE;
	};
	
	public float height;
	public LevelType levelType;
	public float clearance;
	public NapReference napReference;
	
	public WaterLevel() {
		// 1E37 marks an unknown value, matching the sentinel used by the clearance checks.
		this.height = 1E37f;
		this.levelType = LevelType.UNKNOWN;
		this.clearance = 1E37f;
		this.napReference = NapReference.UNKNOWN;
	}
	
	public WaterLevel(float height, LevelType levelType, float clearance, NapReference napReference) {
		this.height = height;
		this.levelType = levelType;
		this.clearance = clearance;
		this.napReference = napReference;
	}
}
