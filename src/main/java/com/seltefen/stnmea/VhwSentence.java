/*
 * Parses the fields of a VHW sentence into true heading, magnetic heading, speed in knots and
 * speed in km/h, each value paired with the unit field after it.
 */
package com.seltefen.stnmea;

public class VhwSentence {
	private boolean loaded = false;
	private float headingTrue;
	private String headingTrueUnit;
	private float headingMagnetic;
	private String headingMagneticUnit;
	private float speedKnots;
	private String speedKnotsUnit;
	private float speedKmh;
	private String speedKmhUnit;

	private final String[] fields;

	public VhwSentence(String[] fields) {
		this.fields = fields;
		// Only exactly nine fields are parsed. An empty value leaves its pair at 0 and null, and a
		// malformed number stops parsing there while keeping the earlier pairs.
		if (this.fields.length == 9) {
			try {
				if (!fields[1].equals("")) {
					headingTrue = Float.parseFloat(fields[1]);
					headingTrueUnit = fields[2];
				}
				if (!fields[3].equals("")) {
					headingMagnetic = Float.parseFloat(fields[3]);
					headingMagneticUnit = fields[4];
				}
				if (!fields[5].equals("")) {
					speedKnots = Float.parseFloat(fields[5]);
					speedKnotsUnit = fields[6];
				}
				if (!fields[7].equals("")) {
					speedKmh = Float.parseFloat(fields[7]);
					speedKmhUnit = fields[8];
				}
			} catch (Exception ex) {
				// malformed values are ignored
			}
		}
	}

	public float getSpeedKmh(){
		return speedKmh;
	}
}
