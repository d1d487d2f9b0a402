/*
 * Models a barrier of a given BarrierType as a NavigationMark tagged with ObstructionType.BARRIER,
 * plus an ordered list of openings that each span an upstream and a downstream WaterLevel.
 * Openings are added after construction through addOpening and read back by list position, so
 * getOpening and getOpeningCount see them in insertion order.
 */
package com.seltefen.waterway;

import com.seltefen.util.Vec3;
import java.util.ArrayList;
import java.util.UUID;

public class Barrier extends NavigationMark {
	
	public enum BarrierType {
		WEIR, FLOODGATE, STORMSURGEBARRIER;
	}		
	
	public class BarrierOpening {
		private final WaterLevel upstream;
		private final int index;
		private final String label;
		private final WaterLevel downstream;
		private final float width;

		BarrierOpening(WaterLevel upstream, int id, String label, WaterLevel downstream, float width) {
			this.upstream = upstream;
			this.index = id;
			this.label = label;
			this.downstream = downstream;
			this.width = width;
		}

		public WaterLevel getUpstream() {
			return upstream;
		}

		public int getIndex() {
			return index;
		}

		public String getLabel() {
			return label;
		}

		public WaterLevel getDownstream() {
			return downstream;
		}
		
		public float getWidth() {
			return width;
		}
	}

	private final boolean operable;
	private final ArrayList<BarrierOpening> openings;
	private final BarrierType barrierType;
	
	Barrier(WaterwayNetwork waterGraph, UUID id, int lockIndex, 
			String gemeente, String waterway, Vec3 anker, Fairway fairway, double chainage,
			boolean internal, Feature lateralPosition, String vaarwegVak, String oever, int ranking,
			String revisionNumber, String revisionDate, String note, String source, 
			boolean operable, BarrierType barrierType) {
		super(waterGraph, id, lockIndex, Obstruction.ObstructionType.BARRIER, gemeente, waterway,
				anker, fairway, chainage, internal, lateralPosition, vaarwegVak, oever, ranking,
				revisionNumber, revisionDate, note, false, source);
		this.operable = operable;

		// Starts empty; addOpening is the only method that adds to this list.
		this.openings = new ArrayList<BarrierOpening>();
		
		this.barrierType = barrierType;
	}
	
	BarrierOpening addOpening(WaterLevel upperLevel, int index, String name, WaterLevel lowerLevel, float width) {
		// The inner-class instance is bound to this Barrier, appended at the end of the list and
		// also returned to the caller.
		BarrierOpening opening = this.new BarrierOpening(upperLevel, index, name, lowerLevel, width);
		openings.add(opening);
		return opening;
	}
	
	/**
	 * Looks up by list position, which need not match the opening's own index field; an
	 * out-of-range position throws IndexOutOfBoundsException.
	 */
	public BarrierOpening getOpening(int index) {
		return openings.get(index);
	}
	
	public int getOpeningCount() {
		return openings.size();
	}

	public boolean isOperable() {
		return operable;
	}

	public BarrierType getBarrierType() {
		return barrierType;
	}
}
