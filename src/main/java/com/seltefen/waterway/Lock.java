/*
 * Models a lock as a ParkingSpot with type LOCK, a maximum draft, a VHF flag and an ordered list
 * of chambers added through addChamber. describe takes the superclass text and appends one summary
 * line: the widest usable chamber width, the longest chamber length and the VHF channel when one
 * is set. It also clears the caller's valid flag when the leg's beam or length exceeds those
 * maxima.
 */
package com.seltefen.waterway;

import com.seltefen.route.Leg;
import com.seltefen.util.Vec3;
import com.seltefen.doc.values.BooleanValue;
import java.util.ArrayList;
import java.util.UUID;

public class Lock extends ParkingSpot {
	
	/**
	 * A non-static inner class holding one chamber's dimensions, water levels and labels. Every
	 * value is final and set in the constructor.
	 */
	public class LockChamber {
		private final float width;
		private final float length;
		private final float sillDepth;
		private final float maxDepth;
		private final WaterLevel upperPoint;
		private final WaterLevel lowerPoint;
		private final WaterLevel midPoint;
		private final boolean doubleGate;
		private final WaterLevel exitPoint;
		private final float minWidth;
		private final float maxWidth;
		private final float headroom;
		private final String vhfLabel;
		private final String label;
		private final int chamberIndex;
		private final String note;
		
		/**
		 * The parameter order differs from the field order (exitPoint comes before doubleGate
		 * here). Many arguments share a type, so swapped arguments still compile.
		 */
		public LockChamber(float width, float length, float sillDepth, float maxDepth, WaterLevel upperPoint,
				WaterLevel lowerPoint, WaterLevel midPoint, WaterLevel exitPoint, boolean doubleGate,
				String vhfLabel, float minWidth, float maxWidth, float headroom, String label, int chamberIndex, String note) {
			
			this.width = width;
			this.length = length;
			this.sillDepth = sillDepth;
			this.maxDepth = maxDepth;
			this.upperPoint = upperPoint;
			this.lowerPoint = lowerPoint;
			this.midPoint = midPoint;
			this.doubleGate = doubleGate;
			this.exitPoint = exitPoint;
			this.minWidth = minWidth;
			this.maxWidth = maxWidth;
			this.headroom = headroom;
			this.label = label;
			this.chamberIndex = chamberIndex;
			this.note = note;
			this.vhfLabel = vhfLabel;
		}

		
		public float getWidth() {
			return width;
		}


		public float getLength() {
			return length;
		}


		public float getSillDepth() {
			return sillDepth;
		}


		public float getMaxDepth() {
			return maxDepth;
		}


		public WaterLevel getUpperPoint() {
			return upperPoint;
		}


		public WaterLevel getLowerPoint() {
			return lowerPoint;
		}


		public WaterLevel getMidPoint() {
			return midPoint;
		}


		public boolean isDoubleGate() {
			return doubleGate;
		}


		public WaterLevel getExitPoint() {
			return exitPoint;
		}


		public float getMinWidth() {
			return minWidth;
		}


		public float getMaxWidth() {
			return maxWidth;
		}


		public float getHeadroom() {
			return headroom;
		}


		public String getLabel() {
			return label;
		}


		public int getChamberIndex() {
			return chamberIndex;
		}


		public String getNote() {
			return note;
		}
	}
	
	private final float maxDraft;
	private final boolean vhfEquipped;
	
	/**
	 * Insertion order. getChamber indexes this list by position, not by a chamber's chamberIndex.
	 */
	private final ArrayList<LockChamber> chambers;

	public Lock(WaterwayNetwork owner, UUID uuid, int index, String name, String description, Vec3 geometry,
			Fairway object, double length, boolean active, Feature kind, String apiInfo, String source, int shiftOrder,
			String remark, String apiSource, String rioVersion, String refID, String restrictionSign,	ParkingDecision.ControlType controlType, 
			ArrayList<RegulationPeriod> periods, ArrayList<Regulation> regulations, float maxDraft, boolean vhfEquipped) {
		super(owner, uuid, index, Obstruction.ObstructionType.LOCK, name, description, geometry, object, length, active, kind, apiInfo,
				source, shiftOrder, remark, apiSource, rioVersion, refID, restrictionSign, controlType, periods, regulations);
		chambers = new ArrayList<LockChamber>();
		this.maxDraft = maxDraft;
		this.vhfEquipped = vhfEquipped;
	}
	
	/**
	 * Forwards every argument unchanged, in the same order, to the LockChamber constructor. Then
	 * it appends the chamber and returns it.
	 */
	public LockChamber addChamber(float width, float length, float sillDepth, float maxDepth, WaterLevel upperPoint,
			WaterLevel lowerPoint, WaterLevel midPoint, WaterLevel exitPoint, boolean doubleGate,
			String vhfLabel, float minWidth, float maxWidth, float headroom, String label, int chamberIndex,
			String note) {
		LockChamber result = new LockChamber(width, length, sillDepth, maxDepth, upperPoint,
				lowerPoint, midPoint, exitPoint, doubleGate,
				vhfLabel, minWidth, maxWidth, headroom, label, chamberIndex, note);
		this.chambers.add(result);
		return result;
	}
	
	public LockChamber getChamber(int index) {
		return chambers.get(index);
	}
	
	public int getChamberCount() {
		return chambers.size();
	}

	public float getMaxDraft() {
		return maxDraft;
	}

	@Override
	public String describe(float zoomLevel, Leg leg, BooleanValue valid) {
	 	String desc = super.describe(zoomLevel, leg, valid);
	 	
	 	/* Append the largest chamber dimensions over all chambers and mark the result
	 	 * invalid when the leg does not fit. */
	 	
	 	float maxWidth = 0.0f;
	 	// Both maxima start at 0. With no chambers the summary reads W0.0 L0, and any leg with a
	 	// positive beam or length is marked invalid.
	 	float maxLength = 0.0f;
	 	for (int i = 0; i < chambers.size(); i++) {
	 		LockChamber c = chambers.get(i);
	 		// The largest chamber length over all chambers wins.
	 		maxLength = Math.max(maxLength, c.getLength());
	 		// The usable width is minWidth. For a double gate it is the smaller of minWidth and
	 		// maxWidth. For example, with min 12 and max 10, a double gate gives 10 and a single
	 		// gate gives 12.
	 		float lockWidth = c.getMinWidth();
	 		if ( c.isDoubleGate() ) {
	 			lockWidth = Math.min(lockWidth, c.getMaxWidth());
	 		}
	 		// Takes the widest usable width over all chambers. For example, chambers with usable
	 		// widths 10.0 and 12.5 give 12.5.
	 		maxWidth = Math.max(maxWidth, lockWidth);
	 	}
	 	
	 	// Width gets one decimal and length none, so 12.5 and 110.4 become "W12.5 L110".
	 	// String.format uses the default locale, so the decimal separator can be a comma.
	 	String result = "W" + String.format("%.1f", maxWidth) + " ";
	 	result += "L" + String.format("%.0f", maxLength);
	 	// The VHF part is appended only when the inherited channel text is non-empty.
	 	if ( getVhfRadioChannel().length() > 0 )
	 		result += " VHF" + getVhfRadioChannel();
	 	// result always starts with "W", so the summary is always added on its own line.
	 	if ( result.length() > 0 ) {
	 		desc = desc + "\n" + result;
	 	}
	 	// Compares the unrounded maxima with the leg. valid is only ever set to false here, so a
	 	// fitting leg keeps whatever value the caller set.
	 	if ( maxWidth < leg.getBeam() || maxLength < leg.getLength() ) {
	 		valid.setValue(false);
	 	}
	 	return desc;
	}

	public boolean isVhfEquipped() {
		return vhfEquipped;
	}

}
