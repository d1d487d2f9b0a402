/*
 * A base record of one obstruction in a waterway network: its type, identity, index, owner,
 * position, fairway, length and active flag. All of these are set once in the constructor. The
 * fields are package-private and final, so the package reads them directly.
 */
package com.seltefen.waterway;

import com.seltefen.util.Vec3;
import java.util.UUID;

public class Obstruction {
	public enum ObstructionType {BARRIER, BRIDGE, FIXEDSTRUCTURE, LOCK, NONPHYSBARRIER, SHIPTUNNEL, BOATLIFT}

	final ObstructionType type;
	final int index;
	final boolean active;
	final UUID uuid;
	final String name;
	final String description;
	final WaterwayNetwork owner;
	final Vec3 geometry;
	final Fairway object;
	final double length;
	
	public Obstruction(WaterwayNetwork owner, UUID uuid, int index, ObstructionType type, String name, String description, Vec3 geometry, Fairway object, double length, boolean active) {
		this.type = type;
		this.index = index;
		this.active = active;
		this.uuid = uuid;
		this.name = name;
		this.description = description;
		this.owner = owner;
		// A new Vec3 is built from the argument instead of keeping the caller's reference.
		// getGeometry returns this stored instance.
		this.geometry = new Vec3(geometry);
		this.object = object;
		this.length = length;
	}

	
	public ObstructionType getType() {
		return type;
	}


	public UUID getUuid() {
		return uuid;
	}


	public String getDescription() {
		return description;
	}

	public Vec3 getGeometry() {
		return geometry;
	}


	public Fairway getObject() {
		return object;
	}


	public double getLength() {
		return length;
	}
}
