/*
 * Holds an ordered sequence of fairways plus a list of sections. addObject tells each fairway its
 * position and start offset through setProfile, then grows the running total length.
 */
package com.seltefen.waterway;

import java.util.ArrayList;
import java.util.UUID;

public class Route {
	
	private final UUID uuid;
	/**
	 * The running sum of the lengths added so far, which is also the start offset of the next
	 * object.
	 */
	private double totalLength;
	private final boolean navigable;
	private final String name;
	private ArrayList<Regulation2> sections;
	private ArrayList<Fairway> objects;
	
	public Route(UUID uuid, String name, boolean navigable) {
		this.uuid = uuid;
		totalLength = 0.0;
		this.navigable = navigable;
		this.name = name;
		this.sections = new ArrayList<Regulation2>();
		this.objects = new ArrayList<Fairway>();
	}
	
	public void addSection(Regulation2 regulation) {
		sections.add(regulation);
	}
	
	public void addObject(Fairway object) {
		objects.add(object);
		// setProfile runs before the length is added, so the offset is where the object starts.
		// For example, lengths 100 and 250 give offsets 0 and 100 and a total of 350. indexOf
		// returns the first equal element, so re-adding a fairway reports its first index.
		object.setProfile(this, objects.indexOf(object), totalLength);
		totalLength += object.getLength();
	}
	
	public void checkObjects() {
		int nObjects = objects.size();
	}
	
	public Regulation2 getSection(int index) {
		return sections.get(index);
	}
	
	public int sectionCount() {
		return sections.size();
	}
	
	public boolean isNavigable() {
		return navigable;
	}
	
	public final String getName() {
		return name;
	}
	
	/**
	 * Indexes by insertion order, the same position that was passed to setProfile.
	 */
	public Fairway getObject(int index) {
		return objects.get(index);
	}
	
	public int objectCount() {
		return objects.size();
	}

}
