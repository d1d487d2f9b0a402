/*
 * Holds one shared set of ellipsoid constants, built lazily by getInstance, with the semi-major
 * axis and inverse flattening as inputs and every other field derived from them once in the
 * constructor.
 */
package com.seltefen.chart;

public class Ellipsoid {
	private static Ellipsoid instance = null;
	public double semiMajorAxis = 6378137; // major axis
	public double inverseFlattening = 298.257223563; // 1/f
	/**
	 * Field initializers run in order before the constructor body, so this uses the value just
	 * assigned: about 0.0033528.
	 */
	public double flattening = 1 / inverseFlattening;

	public double semiMinorAxis;
	public double eccentricitySquared;
	public double eccentricity;
	public double secondEccentricitySquared;
	public double meridianCoef0;
	public double meridianCoef2;
	public double meridianCoef4;
	public double meridianCoef6;
	public double footpointCoef1;
	public double footpointCoef2;
	public double footpointCoef3;
	public double footpointCoef4;
	public double meridianArcCoef0;
	public double meridianArcCoef1;
	public double meridianArcCoef2;
	public double meridianArcCoef3;
	public double inverseRadiusScale;

	private Ellipsoid() {
		// b = a(1 - f), about 6356752.3 m for these inputs; e² = 2f - f², about 0.00669438.
		semiMinorAxis = semiMajorAxis - flattening * semiMajorAxis;
		eccentricitySquared = 2 * flattening - flattening * flattening;
		eccentricity = Math.sqrt(eccentricitySquared);
		secondEccentricitySquared = eccentricitySquared / (1 - eccentricitySquared);
		
		double e2 = eccentricitySquared;
		double n = e2;

		meridianCoef0 = (((13/360.0*n + 1/12.0)*n + 5/24.0)*n + 1/2.0)*n;
		meridianCoef2 = ((811/11520.0*n + 29/240.0)*n + 7/48.0)*n*n;
		meridianCoef4 = (81/1120.0*n + 7/120.0)*n*n*n;
		meridianCoef6 = 4279/161280.0*n*n*n*n;

		// Recombines the four coefficients, so the fields hold these combined and scaled values
		// rather than the raw series terms.
		meridianCoef0 -= meridianCoef4;
		meridianCoef2 = 2 * meridianCoef2 - 4 * meridianCoef6;
		meridianCoef4 *= 4;
		meridianCoef6 *= 8;

        // footpoint latitude
		n = (1-Math.sqrt((1-e2))) / (1+Math.sqrt((1-eccentricitySquared)));
		// n now holds (1 - √(1-e²)) / (1 + √(1-e²)), about 0.0016792 with these inputs, and its
		// square feeds the footpoint series.
		double n2 = n*n;

		footpointCoef1 = (3/2.0 - 27/32.0*n2)*n;
		footpointCoef2 = (21/16.0 - 55/32.0*n2)*n2;
		footpointCoef3 = 151/96.0*n2*n;
		footpointCoef4 = 1097/512.0*n2*n2;

		footpointCoef1 -= footpointCoef3;
		footpointCoef2 = 2 * footpointCoef2 - 4 * footpointCoef4;
		footpointCoef3 *= 4;
		footpointCoef4 *= 8;

		n = eccentricitySquared;

		meridianArcCoef0 = 1 - ((5/256.0*n + 3/64.0)*n + 1/4.0)*n;
		meridianArcCoef1 = ((45/1024.0*n + 3/32.0)*n + 3/8.0)*n;
		meridianArcCoef2 = (45/1024.0*n + 15/256.0)*n*n;
		meridianArcCoef3 = 35/3072.0*n*n*n;

		meridianArcCoef1 = -meridianArcCoef1;
		meridianArcCoef3 = -meridianArcCoef3;

		meridianArcCoef1 -= meridianArcCoef3;
		meridianArcCoef2 = 2 * meridianArcCoef2 - 4 * 0;
		meridianArcCoef3 *= 4;

		// Equals a times meridianArcCoef0, which the later steps leave unchanged, about 6367449 m
		// here; inverseRadiusScale is its reciprocal.
		double radius = semiMajorAxis * (1 - ((5/256.0*n + 3/64.0)*n + 1/4.0)*n);
		inverseRadiusScale = 1 / radius;
	}

	/**
	 * Synchronized so concurrent first calls still build only one instance.
	 */
	public synchronized static Ellipsoid getInstance() {
		if (instance == null) {
			instance = new Ellipsoid();
		}
		return instance;
	}
}
