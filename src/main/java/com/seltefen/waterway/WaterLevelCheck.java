/*
 * Tests whether a clearance fits a WaterLevel, computing clearance the same way Bridge.describe
 * does for each opening.
 */
package com.seltefen.waterway;

import com.seltefen.doc.values.FloatValue;

public class WaterLevelCheck {

	/**
	 * UNKNOWN and NAP levels always pass; others pass when height is at least the given clearance,
	 * so height 4.5 against 4.0 passes.
	 */
	public static boolean clearsHeight(float clearance, WaterLevel level) {
		
		switch (level.levelType) {
		case UNKNOWN: 
		case NAP:
			return true;
		default:
			if (level.height - clearance >= 0.0)
				return true;
		}
		return false;
	}
	
	/**
	 * Writes the computed clearance into the FloatValue and returns whether it reaches
	 * minimumClearance; NAPDEFAULT height 6.2 with baseNap 0.5 gives 5.7, passing a minimum of
	 * 5.0. Unknown cases store 1E37, which passes any smaller minimum.
	 */
	public static boolean checkClearance(FloatValue clearance, WaterLevel level, float minimumClearance, float baseNap) {
		
		boolean success = false;
		
		switch (level.levelType) {
		case UNKNOWN:
			clearance.setValue(1E37f);
			break;
		case NAP:
			switch (level.napReference) {
			case NAPDEFAULT:
				clearance.setValue(level.height - baseNap);
				success = (clearance.getValue() - minimumClearance >= 0.0);
				return success;
			case NAPWATERLEVEL:
				clearance.setValue(level.height - level.clearance);
				success = (clearance.getValue() - minimumClearance >= 0.0);
				return success;			
			case CLEARANCE:
				clearance.setValue(level.clearance);
				success = (clearance.getValue() - minimumClearance >= 0.0);
				return success;
			}
			clearance.setValue(1E37f);
			break;
		default:
			clearance.setValue(level.height);
			break;
		}
		success = (clearance.getValue() - minimumClearance >= 0.0);
		return success;
	}
}
