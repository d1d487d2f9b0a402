/*
 * Models a ship tunnel as a ParkingSpot tagged with ObstructionType.SHIPTUNNEL, holding an ordered
 * list of sections, each with entry and exit WaterLevels, a height, a lane count, a name and a
 * length.
 */
package com.seltefen.waterway;

import com.seltefen.util.Vec3;
import java.util.ArrayList;
import java.util.UUID;

public class ShipTunnel extends ParkingSpot {

	/**
	 * Sections have package-private mutable fields and no getters, so code in this package reads
	 * and changes them directly.
	 */
	class ShipTunnelSection {
		WaterLevel entry;
		WaterLevel exit;
		float height;
		int lanes;
		String name;
		float length;

		ShipTunnelSection(WaterLevel entry, WaterLevel exit, float height, int lanes, String name, float length) {
			this.entry = entry;
			this.exit = exit;
			this.height = height;
			this.lanes = lanes;
			this.name = name;
			this.length = length;
		}
	}
	
	private final ArrayList<ShipTunnelSection> sections;
	
	ShipTunnel(WaterwayNetwork waterGraph, UUID id, int index, 
			String gemeente, String waterway, Vec3 anker, Fairway fairway, double chainage,
			boolean internal, Feature lateralPosition, String vaarwegVak, String oever, int ranking,
			String revisionNumber, String revisionDate, String createDate, String note, String source,
			ParkingDecision.ControlType controlType, ArrayList<RegulationPeriod> periods, ArrayList<Regulation> regulations) {
		super(waterGraph, id, index, Obstruction.ObstructionType.SHIPTUNNEL, gemeente, waterway,
				anker, fairway, chainage, internal, lateralPosition, vaarwegVak, oever, ranking,
				revisionNumber, revisionDate, createDate, note, source,
				controlType, periods, regulations);
		
		sections = new ArrayList<ShipTunnelSection>();
	}
	
	/**
	 * Binds the new section to this tunnel, appends it after the existing ones and returns it so
	 * the caller keeps a handle.
	 */
	ShipTunnelSection addSection(WaterLevel entry, WaterLevel exit, float height, int lanes, String name, float length) {
		ShipTunnelSection section = this.new ShipTunnelSection(entry, exit, height, lanes, name, length);
		sections.add(section);
		return section;
	}
}
