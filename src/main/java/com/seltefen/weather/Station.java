/*
 * Holds a station's id, names, position, and start and end times that both default to now.
 */
package com.seltefen.weather;

import java.util.Calendar;
import java.util.UUID;

public class Station {
	public UUID uuid;
	public String name;
	public String shortName;
	public org.osmdroid.util.GeoPoint location;
	public Calendar start=Calendar.getInstance();
	public Calendar end=Calendar.getInstance();

}
