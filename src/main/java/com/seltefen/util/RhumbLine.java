package com.seltefen.util;

import com.seltefen.chart.Ellipsoid;
import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.doc.values.DoubleValue;

/**
 * Exposes functions for the direct and inverse geodetic problems for a line along a rhumb line on a given ellipsoid. A
 * rhumb line is also known as a loxodrome, and is a line that crosses all meridians at a constant angle (the bearing).
 *
 */
public class RhumbLine {

	/**
	 * Initializes a RhumbLine with the two given end points.
	 * 
	 * @param inStart
	 *            one end of the line
	 * @param inEnd
	 *            the other end of the line
	 */
	public RhumbLine(LatLong inStart, LatLong inEnd) {
		// Keeps new LatLong instances, not the caller's objects.
		start = new LatLong(inStart);
		end = new LatLong(inEnd);
		initialize();
	}

	/**
	 * Initializes the RhumbLine with both end points at the origin.
	 */
	public RhumbLine() {
		// initialize() is not called, so bearing, length and the other derived fields keep their
		// zero defaults.
		start = LatLong.origin();
		end = LatLong.origin();
	}

	/**
	 * Returns the (initial) bearing of the rhumb line (clockwise angle from due north) in radians.
	 * @return the bearing of the line
	 */
	public double getBearing() {
		return bearing;
	}

	/**
	 * @return length of line between start and end points.
	 */
	public double getLength() {
		return length;
	}

	/**
	 * Computes a point along the line.
	 * @param outPoint
	 *            the computed point
	 * @param outDistance
	 *            the distance from the start of the line to the result point
	 * @param bearing
	 *            receives the bearing of the line, may be null
	 * @param fraction
	 *            the fraction of the line length at which to compute a point
	 */
	public void interpolate(LatLong outPoint, DoubleValue outDistance, DoubleValue bearing, double fraction) {
		// outDistance must be non-null; only bearing may be null.
		outDistance.setValue(fraction * length);
		if (bearing != null)
			bearing.setValue(this.bearing); // bearing along the rhumb remains constant

		double deltaLon;
		// Going east-west, the meridian distance hardly changes and cannot be inverted to a
		// latitude. Latitude is then interpolated linearly, and so is longitude.
		if (nearlyMeridian) {
			outPoint.latitude = GeometryUtils.lerp(start.latitude, end.latitude, fraction);
			deltaLon = fraction * this.deltaLon;
		} else {
			// Along a rhumb line the meridian distance grows by distance * cos(bearing). Dividing
			// by a * meridianArcCoef0 turns it into the argument for the footpoint series.
			double phi = (outDistance.getValue() * cosBearing + meridianArcStart) / (ellipsoid.semiMajorAxis * ellipsoid.meridianArcCoef0);
			phi = inverseMeridian(phi);
			// This uses the same function as startY, so the difference below is the northward
			// progress on the Mercator chart in the same units.
			double mercatorY = GeodeticCalibration.mercatorY(phi);
			double tanBearing = Math.tan(this.bearing);
			// On the Mercator chart (x = lon * a, y = a * isometric latitude) the line is straight.
			// At the end latitude this gives (deltaY / a) * (a * deltaLon / deltaY) = deltaLon.
			deltaLon = (mercatorY - startY) / ellipsoid.semiMajorAxis * tanBearing;
			outPoint.latitude = phi;
		}
		// start.longitude + deltaLon may pass +-pi, so it is wrapped back.
		outPoint.longitude = GeometryUtils.wrapAngle(start.longitude + deltaLon);
	}

	// meridian arc length from the equator to the given latitude
	private double meridianArc(double lat) {
		// Series in sin 2lat and powers of cos 2lat, in Horner form, scaled by the semi-major
		// axis.
		double orig = 2.0 * lat;
		double sinOrig = Math.sin(orig);
		double cosOrig = Math.cos(orig);
		return ellipsoid.semiMajorAxis * (ellipsoid.meridianArcCoef0 * lat + sinOrig * (ellipsoid.meridianArcCoef1 + cosOrig * (ellipsoid.meridianArcCoef2 + cosOrig * ellipsoid.meridianArcCoef3)));
	}

	// latitude from a normalised meridian distance (footpoint series)
	private double inverseMeridian(double meridianDistance) {
		// Same Horner form as meridianArc, using the footpoint coefficients. The input is a
		// normalised distance, not metres.
		double orig = 2.0 * meridianDistance;
		double sinOrig = Math.sin(orig);
		double cosOrig = Math.cos(orig);
		return meridianDistance + sinOrig * (ellipsoid.footpointCoef1 + cosOrig * (ellipsoid.footpointCoef2 + cosOrig * (ellipsoid.footpointCoef3 + cosOrig * ellipsoid.footpointCoef4)));
	}

	// initializes internal state, based on the start and end points
	private void initialize() {
		// LongSpan: [-pi, pi]
		deltaLon = end.longitude - start.longitude;
		// Example: 170 deg to -170 deg gives -340 deg, which is corrected to +20 deg, so the line
		// crosses the antimeridian.
		if (deltaLon > (Math.PI)) { // wrap so the line takes the shorter way round
			deltaLon -= 2.0 * Math.PI;
		} else if (deltaLon < (-Math.PI)) {
			deltaLon += 2. * Math.PI;
		}

		// Mercator coordinates, where a rhumb line is straight: x is longitude offset times the
		// semi-major axis, y is the Mercator northing. The start sits at x = 0.
		Vec2 startExplicit = new Vec2(0.0, GeodeticCalibration.mercatorY(start.latitude));
		Vec2 endExplicit = new Vec2(deltaLon * ellipsoid.semiMajorAxis, GeodeticCalibration.mercatorY(end.latitude));

		startY = startExplicit.y; // for fractional computations

		// atan2(east, north) gives a bearing measured clockwise from north.
		bearing = Math.atan2(endExplicit.x - startExplicit.x, endExplicit.y - startExplicit.y);
		// A rhumb line keeps one bearing, so the initial bearing equals the bearing.
		initialBearing = bearing;
		cosBearing = Math.cos(bearing);
		// The threshold on |cos| means the bearing is within about 1e-8 rad of +-pi/2.
		nearlyMeridian = Math.abs(cosBearing) < 1e-8;
		if (nearlyMeridian) {
			meridianArcStart = 0.0;
			double meanLat = (start.latitude + end.latitude) * 0.5; // mean latitude
			// Length of a parallel arc at the mean latitude: a * |dLon| * cos(lat) / sqrt(1 - e^2
			// sin^2 lat).
			length = ellipsoid.semiMajorAxis * Math.abs(deltaLon) * Math.cos(meanLat) / Math.sqrt(1.0 - ellipsoid.eccentricitySquared * GeometryUtils.sinSquared(meanLat));
		} else {
			meridianArcStart = meridianArc(start.latitude);
			// For southward lines cosBearing and the arc difference are both negative, so the
			// length stays positive.
			length = (meridianArc(end.latitude) - meridianArcStart) / cosBearing;
		}
	}

	/**
	 * Every instance uses the one ellipsoid returned by Ellipsoid.getInstance().
	 */
	Ellipsoid ellipsoid = Ellipsoid.getInstance();

	double meridianArcStart = 0.0;
	double startY = 0.0;

	double initialBearing = 0.0; // radians
	double bearing = 0.0; // radians
	double length = 0.0;

	double cosBearing = 0.0;
	double deltaLon = 0.0;

	LatLong end;
	LatLong start;
	boolean nearlyMeridian = false;
}
