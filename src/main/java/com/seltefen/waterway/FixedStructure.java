/*
 * Models a fixed obstruction with a sub-kind and a list of openings. The constructor hands the
 * obstruction type FIXEDSTRUCTURE to NavigationMark. Openings are appended through addOpening and
 * read back by position with openingCount and getOpening. Only POWERLINE changes behaviour:
 * describe returns an empty text for it.
 */
package com.seltefen.waterway;

import com.seltefen.route.Leg;
import com.seltefen.util.Vec3;
import com.seltefen.doc.values.BooleanValue;
import java.util.ArrayList;
import java.util.UUID;

public class FixedStructure extends NavigationMark {
	
	/**
	 * Stored per structure as the sub-kind. Only POWERLINE is tested in the code shown.
	 */
	public enum StructureKind {UNDEFINED, AQUEDUCT, TUNNEL, SIPHON, CABLE, PIPELINE, CONVEYERBELT, FORMERSTRUCTURE, POWERLINE};
	
	/**
	 * Kept in insertion order, so getOpening(i) returns the i-th addOpening result. An index
	 * outside 0..openingCount()-1 throws IndexOutOfBoundsException.
	 */
	private final ArrayList<Opening> openings;
	private final StructureKind kind;

	public FixedStructure(WaterwayNetwork owner, UUID uuid, int index, String name, String description, Vec3 geometry, Fairway object, double length, boolean active, Feature kind, String apiInfo, String source, int shiftOrder, String remark, String apiSource, String rioVersion, String refID, StructureKind subKind) {
		// The Feature parameter named kind goes to the superclass. The stored field kind comes
		// from subKind, so the two must not be confused. The literal false is passed positionally.
		super(owner, uuid, index, Obstruction.ObstructionType.FIXEDSTRUCTURE, name, description, geometry, object, length, active, kind, apiInfo, source, shiftOrder, remark, apiSource, rioVersion, false, refID);
		openings = new ArrayList<Opening>();
		this.kind = subKind;
	}
	
	/**
	 * Builds, appends and returns the new opening. Nothing checks for a duplicate chamberIndex or
	 * vhfLabel.
	 */
	public Opening addOpening(WaterLevel upperPoint, int chamberIndex, String vhfLabel, WaterLevel lowerPoint, float maxDraft) {
		Opening result = new Opening(upperPoint, chamberIndex, vhfLabel, lowerPoint, maxDraft);
		this.openings.add(result);
		return result;
	}

	@Override
	public String describe(float zoomLevel, Leg leg, BooleanValue valid) {
	 	// super.describe runs even for power lines, so any effect it has on valid still happens
	 	// before the text is dropped.
	 	String desc = super.describe(zoomLevel, leg, valid);
	 	/* power lines get no description */
		return kind == StructureKind.POWERLINE ? "" : desc;
	}

	public int openingCount() {
		return openings.size();
	}
	
	public Opening getOpening(int index) {
		return openings.get(index);
	}
	
	public StructureKind getKind() {
		return kind;
	}
	
	/**
	 * A non-static inner class, so each Opening belongs to the structure that created it. All its
	 * values are fixed at construction.
	 */
	public class Opening {
		private final WaterLevel upperPoint;
		private final int chamberIndex;
		private final String vhfLabel;
		private final WaterLevel lowerPoint;
		private final float maxDraft;
		public Opening(WaterLevel upperPoint, int chamberIndex, String vhfLabel, WaterLevel lowerPoint, float maxDraft) {
			this.upperPoint = upperPoint;
			this.chamberIndex = chamberIndex;
			this.vhfLabel = vhfLabel;
			this.lowerPoint = lowerPoint;
			this.maxDraft = maxDraft;
		}
		public WaterLevel getUpperPoint() {
			return upperPoint;
		}
		public int getChamberIndex() {
			return chamberIndex;
		}
		public String getVhfLabel() {
			return vhfLabel;
		}
		public WaterLevel getLowerPoint() {
			return lowerPoint;
		}
		public float getMaxDraft() {
			return maxDraft;
		}
	}

}
