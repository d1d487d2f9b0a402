package com.seltefen.chart;

import com.seltefen.util.CartesianPoint;
import com.seltefen.util.LatLong;

public class GeoDistance {
	/**
	 * computes the distance in metres between two points. points have to be
	 * provided in radians
	 */
	public static double distance(LatLong x, LatLong y) {
		// Each point becomes a unit vector on the sphere, so both latitude and longitude must
		// already be in radians.
		double phi = x.latitude;
		double sinPhi = Math.sin(phi);
		double cosPhi = Math.cos(phi);
		double lambda = x.longitude;
		double sinLambda = Math.sin(lambda);
		double cosLambda = Math.cos(lambda);
		CartesianPoint vx = new CartesianPoint(cosPhi * cosLambda, cosPhi
				* sinLambda, sinPhi);
		phi = y.latitude;
		sinPhi = Math.sin(phi);
		cosPhi = Math.cos(phi);
		lambda = y.longitude;
		sinLambda = Math.sin(lambda);
		cosLambda = Math.cos(lambda);

		CartesianPoint vy = new CartesianPoint(cosPhi * cosLambda, cosPhi
				* sinLambda, sinPhi);

		return GeoDistance.distance(vx, vy);
	}

	/**
	 * computes the distance in metres between two points. points have to be
	 * provided in Cartesian Unit Vectors
	 */
	static public double distance(CartesianPoint k1, CartesianPoint k2) {
		double phi = angle(k1, k2);
		// angle on the unit sphere times the earth radius in metres
		return 6.371007181E06 * phi;
	}

	/**
	 * angle in rad between two points given in radians
	 */
	static public double angularDistance(LatLong x, LatLong y) {
		return angle(CartesianPoint.fromLatLong(x), CartesianPoint.fromLatLong(y));
	}

	/**
	 * calculates the angle in rad between two vectors on the unity sphere.
	 * input data is requested as cartesian points (x,y,z)
	 */
	static public double angle(CartesianPoint k1, CartesianPoint k2) {
		// For unit vectors the dot product is the cosine of the angle between them.
		double cosOfAngle = k1.x * k2.x + k1.y * k2.y + k1.z * k2.z;
		// Above this cosine, acos loses precision because cosine is nearly flat near zero; the
		// chord length is then close enough to the arc.
		final double Sixty4_Rad = 0.9999999876816138;
		// for very small angles the chord length is used instead of acos
		if (cosOfAngle >= Sixty4_Rad) {
			double dx = k1.x - k2.x;
			double dy = k1.y - k2.y;
			double dz = k1.z - k2.z;
			return Math.sqrt(dx * dx + dy * dy + dz * dz);
		}
		// Rounding can push the cosine just below -1, where acos would give NaN, so those cases
		// return PI.
		if (cosOfAngle > -1) {
			return Math.acos(cosOfAngle);
		}
		return Math.PI;
	}
}
