/*
 * Adds a height to a latitude and longitude.
 */
package com.seltefen.util;

/**
 * Latitude and longitude (radians) with a height above the ellipsoid (metres).
 */
public class GeodeticCoordHeight extends LatLong {

	/**
	 * Height defaults to zero. The LatLong copy constructor leaves it at zero too.
	 */
	public double height;

	public GeodeticCoordHeight() {
	}

	public GeodeticCoordHeight(double latitude, double longitude, double height) {
		super(latitude, longitude);
		this.height = height;
	}

	public GeodeticCoordHeight(LatLong latLong) {
		super(latLong);
	}

	public void set(double latitude, double longitude, double height) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.height = height;
	}

	public LatLong getLatLong() {
		// Drops the height and returns a new LatLong object.
		return new LatLong(latitude, longitude);
	}
}
