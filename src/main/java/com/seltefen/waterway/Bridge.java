/*
 * Models a bridge as a ParkingSpot tagged with ObstructionType.BRIDGE, holding a list of openings,
 * each with upstream, downstream and clearance WaterLevels, a BridgeType and a width. Openings are
 * appended through addOpening after construction. describe adds a line to the inherited text
 * giving the best opening's height, the widest width and the VHF channel. It clears the caller's
 * draftCheck flag when the leg's vessel is too wide, or too tall for a bridge whose openings are
 * all UNDEFINED or FIXEDSPAN.
 */
package com.seltefen.waterway;

import com.seltefen.route.Leg;
import com.seltefen.util.Vec3;
import com.seltefen.doc.values.BooleanValue;
import java.util.ArrayList;
import java.util.UUID;

public class Bridge extends ParkingSpot {

	public class BridgeOpening {
		
		private final WaterLevel upstream;
		private final WaterLevel downstream;
		private final String name;
		private final int index;
		private final String code;
		private final WaterLevel clearanceLevel;
		private final BridgeType type;
		private final float width;
		;

		BridgeOpening(WaterLevel upstream, WaterLevel downstream, String name, int index, String code, WaterLevel clearanceLevel,
				BridgeType type, float width) {
			this.upstream = upstream;
			this.downstream = downstream;
			this.name = name;
			this.index = index;
			this.code = code;
			this.clearanceLevel = clearanceLevel;
			this.type = type;
			this.width = width;
		}

		public WaterLevel getUpstream() {
			return upstream;
		}

		public WaterLevel getDownstream() {
			return downstream;
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			return name;
		}

		public WaterLevel getClearanceLevel() {
			return clearanceLevel;
		}

		public BridgeType getType() {
			return type;
		}

		public float getWidth() {
			return width;
		}
	}
	
	public enum BridgeType {
		UNDEFINED, BASCULEBRIDGE, DOUBLEBASCULEBRIDGE, DOUBLESWINGBRIDGE, DRAWBRIDGE, DOUBLEDRAWBRIDGE, SWINGBRIDGE, 
		ROLLINGBASCULEBRIDGE, DOUBLEROLLINGBASCULEBRIDGE, LIFTBRIDGE, TRAPDOORBRIDGE, PONTOONSWINGBRIDGE, PONTOONBRIDGE, 
		RETRACTABLEBRIDGE, FIXEDSPAN, STRAUSSBASCULEBRIDGE, TRANSPORTERBRIDGE;
	}
	
	private final ArrayList<BridgeOpening> openings;
	private final boolean movable;
	
	Bridge(WaterwayNetwork waterGraph, UUID id, int index, 
			String gemeente, String waterway, Vec3 anker, Fairway fw, double chainage,
			boolean internal, Feature lateralPosition, String vaarwegVak, String oever, int ranking,
			String revisionNumber, String revisionDate, String createDate, String note, String source,
			ParkingDecision.ControlType controlType, ArrayList<RegulationPeriod> periods, ArrayList<Regulation> regulations,
			boolean movable) {
		super(waterGraph, id, index, Obstruction.ObstructionType.BRIDGE, gemeente, waterway,
				anker, fw, chainage, internal, lateralPosition, vaarwegVak, oever, ranking,
				revisionNumber, revisionDate, createDate, note, source,
				controlType, periods, regulations);
		
		this.openings = new ArrayList<BridgeOpening>();
		this.movable = movable;
	}
	
	BridgeOpening addOpening(WaterLevel upstream, WaterLevel downstream, String name, int index, String code, WaterLevel clearanceLevel,
			BridgeType type, float width) {
		BridgeOpening opening = this.new BridgeOpening(upstream, downstream, name, index, code, clearanceLevel, type, width);
		openings.add(opening);
		return opening;
	}
	
	public BridgeOpening getOpening(int index) {
		return openings.get(index);
	}
	
	public int getOpeningCount() {
		return openings.size();
	}
	
	/**
	 * Scans every opening once, tracking the widest width and the opening with the greatest
	 * computed clearance; netNAP is the reference level for NAPDEFAULT heights. draftCheck is only
	 * ever set to false here, so the caller must set it beforehand.
	 */
	@Override
	public String describe(float netNAP, Leg leg, BooleanValue draftCheck) {
		
		String retval = super.describe(netNAP, leg, draftCheck);
		
		float maxWidth = 0.0f;
		float maxHeight = 0.0f;
		int maxValueIndex = 0;
		boolean railing = false;
		for (int i=0; i<openings.size(); i++) {
			BridgeOpening opening = openings.get(i);
			// Any type other than UNDEFINED or FIXEDSPAN sets railing, which adds the BB prefix
			// and exempts the bridge from the height check below.
			if (opening.type != BridgeType.UNDEFINED && opening.type != BridgeType.FIXEDSPAN)
				railing = true;
			
			// 1E37 marks an unknown clearance
			float clearance = 1E37f;
			WaterLevel level = opening.upstream;
			// Clearance is read only from the upstream level: NAPDEFAULT subtracts netNAP from
			// height, so 5.0 with netNAP -0.4 gives 5.4; NAPWATERLEVEL subtracts the level's
			// clearance field; CLEARANCE uses that field directly; UNKNOWN levels and NAP levels
			// with an UNKNOWN reference keep 1E37; other level types use height as is.
			switch (level.levelType) {
			case UNKNOWN:
				break;
			case NAP:
				switch (level.napReference) {
				case NAPDEFAULT:
					clearance = level.height - netNAP;
					break;
				case NAPWATERLEVEL:
					clearance = level.height - level.clearance;
					break;
				case CLEARANCE:
					clearance = level.clearance;
					break;
				}
				break;
			default:
				clearance = level.height;
				break;
			}
			
			// Because maxHeight starts at 0, an opening with clearance of 0 or below never wins
			// and maxValueIndex stays 0; an unknown opening's 1E37 beats any real value and then
			// suppresses the height text.
			if (clearance > maxHeight) {
				maxValueIndex = i;
				maxHeight = clearance;
			}
			
			maxWidth = Math.max(maxWidth, opening.width);
		}
		
		String clearanceString = "";
		if (railing)
			clearanceString += "BB ";
		// The NAP reference printed beside the height follows the winning opening's napReference,
		// so 5.0 with netNAP -0.4 reads H5.4 (NAP -0.4); String.format uses the default locale.
		if (maxHeight != 1E37f && !openings.isEmpty()) {
			WaterLevel level = openings.get(maxValueIndex).upstream;
			if (level.levelType == WaterLevel.LevelType.NAP) {
				clearanceString += "H" + String.format("%.1f", maxHeight);
				float napReference = 0.0f;
				switch (openings.get(maxValueIndex).upstream.napReference) {
				case NAPDEFAULT:
					napReference = netNAP;
					break;
				case NAPWATERLEVEL:
					napReference = openings.get(maxValueIndex).upstream.clearance;
					break;
				case CLEARANCE:
					napReference = openings.get(maxValueIndex).upstream.height - openings.get(maxValueIndex).upstream.clearance;
					break;
				default:
					break;
				}
				clearanceString += " (NAP " + String.format("%.1f", napReference) + ") ";
			}
			else
				clearanceString += "H" + String.format("%.1f", maxHeight) + " ";
		}
		if (maxWidth != 1E37f) {
			clearanceString += "W" + String.format("%.1f", maxWidth) + " ";
		}
		if (getVhfRadioChannel().length() > 0) {
			clearanceString += "VHF" + getVhfRadioChannel();
		}
		if (clearanceString.length() > 0)
			retval += "\n" + clearanceString;
		
		// With no openings maxWidth stays 0, so any positive beam fails this check.
		if (maxWidth < leg.getBeam() || (!railing && maxHeight < leg.getHeight()))
			draftCheck.setValue(false);
		
		return retval;
	}
	
	public boolean isMovable() {
		return movable;
	}
}
