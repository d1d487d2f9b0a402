/*
 * Calibrates a raster chart against a map projection and converts between image pixels, projected
 * plane coordinates, geodetic latitude and longitude in radians, and earth-centred (ECEF)
 * coordinates on the shared Ellipsoid instance. A calibrate call stores two or three reference
 * pixels with their projected coordinates and derives a forward affine (projected to pixel) and
 * its inverse. The instance conversion methods read that stored projection and those affines.
 * Pixel-to-geographic paths run pixel, inverse affine, inverse Mercator or transverse Mercator
 * series, latitude and longitude, then optionally ECEF; the reverse path runs the forward series
 * and then the forward affine. Static helpers cover ECEF conversion, meridian arc length and a
 * local north/east/up frame, and a nested smallest-enclosing-sphere solver measures how much of
 * the earth the image covers.
 */
package com.seltefen.chart;

import com.seltefen.doc.values.DoubleValue;
import com.seltefen.util.Vec2;
import com.seltefen.util.Vec3;
import com.seltefen.util.Vec4;
import com.seltefen.util.LatLong;
import com.seltefen.util.GeodeticCoordHeight;
import com.seltefen.util.AffineMatrix;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.MatrixOps;
import com.seltefen.util.DisplayUtils;

import java.util.Random;

public class GeodeticCalibration {

	/**
	 * Pixel positions of the reference points in the image; pointC is zero for a two-point
	 * calibration.
	 */
	private Vec2	pointA;
	private Vec2	pointB;
	private Vec2	pointC;
	/**
	 * Number of reference points, 2 or 3, as set by setup.
	 */
	private int		pointCount;
	/**
	 * Coordinates in the stored projection's plane matching pointA..pointC in the same order.
	 */
	private Vec2	cornerA;
	private Vec2	cornerB;
	private Vec2	cornerC;
	/**
	 * Rotation atan2(coefC, coefD) and per-axis scale factors, recorded by setAffine.
	 */
	private double	angle;
	private Vec2	basis;
	/**
	 * Image size in pixels; the image edges are taken at -0.5 and at size - 0.5.
	 */
	private int		height;
	private int		width;
	/**
	 * Number of directions maxGeoSpan samples over half a turn, spaced pi/steps apart.
	 */
	private final int steps = 6;
	/**
	 * forward maps projected coordinates to pixels and inverse maps pixels back; setAffine
	 * rebuilds both on each calibration.
	 */
	private Affine	forward = new Affine();
	private Affine	inverse = new Affine();

	/**
	 * Null until a calibrate method runs, and every instance conversion dereferences it, so a
	 * calibration must come first.
	 */
	private Projection	projection = null;
	/**
	 * Set true only at the end of a calibrate call that returns normally.
	 */
	private boolean		ready = false;

	/**
	 * Computes M·(p + inputOffset) + outputOffset, where M has rows (scaleX, skewX) and (skewY,
	 * scaleY); see applyAffine.
	 */
	private class Affine {
		double scaleX;
		double skewY;
		double skewX;
		double scaleY;
		Vec2 outputOffset;
		Vec2 inputOffset;
	}

	/**
	 * Goes ECEF to geodetic with height dropped, then to projected coordinates, then to pixels;
	 * needs a prior calibration.
	 */
	public Vec2 ecefToPixel(Vec3 ecef) {
		return latLonToPixel(ecefToLatLon(ecef, null));
	}
	
	/**
	 * Places the point on the ellipsoid surface (height zero) using the prime-vertical radius
	 * a/sqrt(1 - e² sin² lat). The y axis is negated, so positive longitude gives negative y,
	 * matching atan2(-y, x) in ecefToLatLon. Example: lat 0, lon 0 gives (a, 0, 0); lat pi/2 gives
	 * z = (1 - e²)·a/sqrt(1 - e²) = a·sqrt(1 - e²), the polar semi-axis.
	 */
	public static Vec3 latLonToEcef(LatLong latLong) {
		double sinLat = Math.sin(latLong.latitude);
		double cosLat = Math.cos(latLong.latitude);
		double sinLon = Math.sin(latLong.longitude);
		double cosLon = Math.cos(latLong.longitude);
		double radialDist = Ellipsoid.getInstance().semiMajorAxis
				/ Math.sqrt(1.0 - Ellipsoid.getInstance().eccentricitySquared * sinLat * sinLat);
		double horiz = radialDist * cosLat;
		return new Vec3(horiz * cosLon, -horiz * sinLon,
				(1.0 - Ellipsoid.getInstance().eccentricitySquared) * radialDist * sinLat);
	}

	/**
	 * Same surface conversion as the one-argument overload, but writes into result, allocating a
	 * new Vec3 only when result is null.
	 */
	public static Vec3 latLonToEcef(LatLong latLon, Vec3 result) {
		double sinLat = Math.sin(latLon.latitude);
		double cosLat = Math.cos(latLon.latitude);
		double sinLon = Math.sin(latLon.longitude);
		double cosLon = Math.cos(latLon.longitude);
		double radialDist = Ellipsoid.getInstance().semiMajorAxis
				/ Math.sqrt(1.0 - Ellipsoid.getInstance().eccentricitySquared * sinLat * sinLat);
		double horiz = radialDist * cosLat;
		if (result == null) result = new Vec3();
		result.x = horiz * cosLon;
		result.y = -horiz * sinLon;
		result.z = (1.0 - Ellipsoid.getInstance().eccentricitySquared) * radialDist * sinLat;
		return result;
	}

	/**
	 * Adds geo.height along the ellipsoid normal: it enlarges the horizontal radius and adds
	 * directly to the z term. With height 0 the result matches latLonToEcef.
	 */
	public static Vec3 geodeticToEcef(GeodeticCoordHeight geo, Vec3 result) {
		Ellipsoid ellipsoid = Ellipsoid.getInstance();
		double sinLat = Math.sin(geo.latitude);
		double cosLat = Math.cos(geo.latitude);
		double sinLon = Math.sin(geo.longitude);
		double cosLon = Math.cos(geo.longitude);
		double radialDist = ellipsoid.semiMajorAxis
				/ Math.sqrt(1.0 - ellipsoid.eccentricitySquared * sinLat * sinLat);
		double horiz = (geo.height + radialDist) * cosLat;
		if (result == null) result = new Vec3();
		result.x = horiz * cosLon;
		result.y = -horiz * sinLon;
		result.z = (radialDist * (1.0 - ellipsoid.eccentricitySquared) + geo.height) * sinLat;
		return result;
	}

	/**
	 * Ellipsoidal Mercator: x is the semi-major axis times the longitude offset from the central
	 * meridian, and y is a times the ellipsoid's isometric latitude. Only centralMeridian is read
	 * from projection, and no scale factor applies. Latitude 0 gives y = 0; at ±pi/2 the ratio
	 * inside the logarithm becomes infinite.
	 */
	public Vec2 projectMercator(LatLong latLon, Projection projection) {
		double longDiff = latLon.longitude - projection.centralMeridian;
		Vec2 result = new Vec2();
		result.x = Ellipsoid.getInstance().semiMajorAxis * longDiff;
		double sinLat = Math.sin(latLon.latitude);
		result.y = Ellipsoid.getInstance().semiMajorAxis * 0.5
				* Math.log(((1.0 + sinLat) / (1.0 - sinLat))
						* Math.exp(Ellipsoid.getInstance().eccentricity * Math.log((1.0
								- Ellipsoid.getInstance().eccentricity * sinLat) / (1.0
								+ Ellipsoid.getInstance().eccentricity * sinLat))));
		return result;
	}

	/**
	 * Any projection type other than TRANSVERSEMERCATOR is handled as Mercator.
	 */
	public Vec2 projectLatLon(LatLong latLon, Projection projection) {
		if (projection.projectionType == Projection.ProjectionType.TRANSVERSEMERCATOR)
			return projectTransverse(latLon, projection);
		return projectMercator(latLon, projection);
	}

	/**
	 * Forward transverse Mercator as power series in A = Δlon·cos lat, with T = tan² lat held in
	 * u, C = e'² cos² lat held in p, and N the prime-vertical radius, all scaled by
	 * projection.scaleFactor. On the central meridian A = 0, so x = 0 and y = k·(meridianDistance
	 * - originLatitude).
	 */
	public Vec2 projectTransverse(LatLong latLon, Projection projection) {
		double sinLat = Math.sin(latLon.latitude);
		double cosLat = Math.cos(latLon.latitude);
		double tanLat = sinLat / cosLat;
		double radialDist = Ellipsoid.getInstance().semiMajorAxis
				/ Math.sqrt(1.0 - Ellipsoid.getInstance().eccentricitySquared * sinLat * sinLat);
		double u = tanLat * tanLat;
		double p = Ellipsoid.getInstance().secondEccentricitySquared * cosLat * cosLat;
		double deltaLon = (latLon.longitude - projection.centralMeridian) * cosLat;
		double lonSq = deltaLon * deltaLon;
		// originLatitude is subtracted directly from this arc length, so the projection holds it
		// in the same length units, not as an angle.
		double meridianDist = meridianDistance(latLon.latitude);
		Vec2 result = new Vec2();
		double scaledRadius = projection.scaleFactor * radialDist;
		double uSq = u * u;
		// Horner form of k·N·(A + (1 - T + C)A³/6 + (5 - 18T + T² + 72C - 58e'²)A⁵/120); the
		// decimals are 1/6 and 1/120.
		result.x = scaledRadius * (((1.0 - u + p) * 0.16666666666666666
				+ (5.0 - 18.0 * u + uSq + 72.0 * p
						- Ellipsoid.getInstance().secondEccentricitySquared * 58.0) * 0.008333333333333333
						* lonSq) * lonSq + 1.0) * deltaLon;
		// Northing series with the A²/2, A⁴/24 and A⁶/720 terms nested in the same way as the
		// easting.
		result.y = projection.scaleFactor
				* (meridianDist - projection.originLatitude + radialDist * tanLat
						* (((5.0 - u + 9.0 * p + 4.0 * p * p) * 0.041666666666666664
								+ (61.0 - u * 58.0 + uSq + 600.0 * p
										- Ellipsoid.getInstance().secondEccentricitySquared * 330.0)
										* 0.001388888888888889 * lonSq) * lonSq + 0.5) * lonSq);
		return result;
	}

	/**
	 * Same dispatch as projectLatLon but against the stored projection, followed by the forward
	 * affine.
	 */
	public Vec2 latLonToPixel(LatLong latLon) {
		Vec2 projected = (projection.projectionType == Projection.ProjectionType.TRANSVERSEMERCATOR)
				? projectTransverse(latLon, projection)
				: projectMercator(latLon, projection);
		return applyAffineCopy(projected, forward);
	}

	/**
	 * Converts a 5×5 grid of pixel positions spanning the image edges to surface ECEF points,
	 * writes the centre of the smallest sphere around them to outCenter and returns its radius.
	 */
	public double sampleRadius(Vec3 outCenter) {
		MinBall minBall = new MinBall(5 * 5);
		for (int j = 0; j < 5; j++) {
			for (int i = 0; i < 5; i++) {
				// Example: width 1000 gives x = -0.5, 249.5, 499.5, 749.5 and 999.5 for i = 0..4.
				Vec2 pixel = new Vec2((i / (5 - 1.0)) * width - 0.5,
						(j / (5 - 1.0)) * height - 0.5);
				minBall.add(pixelToEcef(pixel));
			}
		}
		return minBall.solve(outCenter);
	}

	public int getHeight() {
		return height;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Corner positions use the -0.5 edge convention, so they bound the whole image rather than the
	 * outermost pixel positions.
	 */
	public Vec2 bottomLeft() {
		return new Vec2(-0.5, height - 0.5);
	}

	public Vec2 bottomRight() {
		return new Vec2(width - 0.5, height - 0.5);
	}

	public Vec2 centerPoint() {
		return new Vec2(width / 2.0 - 0.5, height / 2.0 - 0.5);
	}

	/**
	 * Writes the same centre as centerPoint into a caller-owned Vec2 instead of allocating one.
	 */
	public void fillCenter(Vec2 result) {
		result.x = width / 2.0 - 0.5;
		result.y = height / 2.0 - 0.5;
	}

	public Vec2 topLeft() {
		return new Vec2(-0.5, -0.5);
	}

	public Vec2 topRight() {
		return new Vec2(width - 0.5, -0.5);
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * Ground distance between the two points half a pixel either side of center along direction,
	 * that is, the span of one pixel length in that direction. direction is normalized first, so
	 * its length does not matter.
	 */
	public double geoSpan(Vec2 center, Vec2 direction) {
		Vec2 unitDir = GeometryUtils.normalize(direction);
		Vec2 pointA = new Vec2(center.x - unitDir.x * 0.5, center.y - unitDir.y * 0.5);
		Vec2 pointB = new Vec2(center.x + unitDir.x * 0.5, center.y + unitDir.y * 0.5);
		return GeoDistance.distance(pixelToLatLon(pointA), pixelToLatLon(pointB));
	}

	/**
	 * Largest one-pixel ground span over the sampled directions. Half a turn suffices because a
	 * direction and its reverse only swap the two endpoints in geoSpan. Returns 0 if no span is
	 * positive.
	 */
	public double maxGeoSpan(Vec2 center) {
		Vec2 direction = new Vec2();
		double maxSpan = 0.0;
		// directions from 0 to 150 degrees in 30 degree steps
		for (int i = steps - 1; i >= 0; i--) {
			// Example: with steps 6, i = 2 gives pi/3 and direction (0.5, 0.866).
			double angle = i * (Math.PI / steps);
			direction.y = Math.sin(angle);
			direction.x = Math.cos(angle);
			double span = geoSpan(center, direction);
			if (span > maxSpan) {
				maxSpan = span;
			}
		}
		return maxSpan;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Inverse of latLonToEcef for latitude and longitude only, using one closed-form step through
	 * the parametric angle theta instead of iteration; height is not computed. The value named
	 * longitude holds sqrt(x² + y²), the distance from the z axis. result is allocated when null.
	 */
	public static LatLong ecefToLatLon(Vec3 ecef, LatLong result) {
		if (result == null) result = new LatLong();
		double longitude = Math.sqrt(ecef.x * ecef.x + ecef.y * ecef.y);
		// Points whose distance from the z axis is below 1e-10 of |z| are treated as poles:
		// longitude is undefined there and is set to 0, and the theta division is avoided.
		if (ecef.z != 0 && Math.abs(longitude / ecef.z) < 1e-10) {
			if (ecef.z >= 0) {
				result.latitude = Math.PI / 2.0F;
			} else {
				result.latitude = -Math.PI / 2.0F;
			}
			result.longitude = 0.0;
		} else {
			// Example: (a, 0, 0) gives theta 0, latitude atan(0 / (a - e²a)) = 0 and longitude
			// atan2(0, a) = 0.
			double theta = Math.atan(ecef.z * Ellipsoid.getInstance().semiMajorAxis
					/ (Ellipsoid.getInstance().semiMinorAxis * longitude));
			double sinTheta = Math.sin(theta);
			double cosTheta = Math.cos(theta);
			result.latitude = Math
					.atan((ecef.z + Ellipsoid.getInstance().secondEccentricitySquared
							* Ellipsoid.getInstance().semiMinorAxis * (sinTheta * sinTheta * sinTheta))
							/ (longitude - Ellipsoid.getInstance().eccentricitySquared
									* Ellipsoid.getInstance().semiMajorAxis * (cosTheta * cosTheta * cosTheta)));
			// Negating y mirrors latLonToEcef's sign convention; the result lies in (-pi, pi].
			result.longitude = Math.atan2(-ecef.y, ecef.x);
		}
		return result;
	}

	/**
	 * Same conversion as ecefToLatLon, including the pole case. Each angle passes through
	 * DisplayUtils.radiansToMicrodegrees before it is handed to result.
	 */
	public static void ecefToGeoPoint(Vec3 ecef, org.osmdroid.util.GeoPoint result) {
		double longitude = Math.sqrt(ecef.x * ecef.x + ecef.y * ecef.y);
		if (ecef.z != 0 && Math.abs(longitude / ecef.z) < 1e-10) {
			if (ecef.z >= 0.0) {
				result.setLatitudeE6(DisplayUtils.radiansToMicrodegrees(Math.PI / 2.0));
			} else {
				result.setLatitudeE6(DisplayUtils.radiansToMicrodegrees(-Math.PI / 2.0));
			}
			result.setLongitudeE6(0);
		} else {
			double theta = Math.atan(ecef.z * Ellipsoid.getInstance().semiMajorAxis
					/ (Ellipsoid.getInstance().semiMinorAxis * longitude));
			double sinTheta = Math.sin(theta);
			double cosTheta = Math.cos(theta);
			double latitude = Math
					.atan((ecef.z + Ellipsoid.getInstance().secondEccentricitySquared
							* Ellipsoid.getInstance().semiMinorAxis * (sinTheta * sinTheta * sinTheta))
							/ (longitude - Ellipsoid.getInstance().eccentricitySquared
									* Ellipsoid.getInstance().semiMajorAxis * (cosTheta * cosTheta * cosTheta)));
			result.setLatitudeE6(DisplayUtils.radiansToMicrodegrees(latitude));
			double longitudeRad = Math.atan2(-ecef.y, ecef.x);
			result.setLongitudeE6(DisplayUtils.radiansToMicrodegrees(longitudeRad));
		}
	}

	/**
	 * Direction of the straight chord from the first surface point to the second, seen in the
	 * first point's local frame. The second point is moved into north, east and up components, and
	 * atan2(east, north) is returned, so 0 is due north and pi/2 due east, within (-pi, pi].
	 */
	public static double angleBetween(LatLong latLon1, LatLong latLon2) {
		Vec3 ecef1 = latLonToEcef(latLon1);
		Vec3 ecef2 = latLonToEcef(latLon2);
		
		AffineMatrix matrix = new AffineMatrix();
		AffineMatrix matrixInverse = new AffineMatrix();
		fillMatrix(matrix, Math.sin(latLon1.latitude), Math.cos(latLon1.latitude),
				Math.sin(latLon1.longitude), Math.cos(latLon1.longitude), ecef1);
		
		// The inverse of the frame maps ECEF into local coordinates relative to ecef1; ecef2 is
		// overwritten with them.
		MatrixOps.invert(matrixInverse, matrix);
		MatrixOps.transformPoint(ecef2, ecef2, matrixInverse);
		return Math.atan2(ecef2.y, ecef2.x);
	}

	/**
	 * Assumes the image axes line up with the projected axes: the scales come from coordinate
	 * differences and setAffine gets coefC 0 and coefD 1, so there is no rotation. The two
	 * references need different projected x and different projected y, or a scale divides by zero.
	 */
	public void calibrateTwoPoint(Vec2 pointA, Vec2 pointB, Vec2 cornerA, Vec2 cornerB, int width, int height,
			Projection projection) {
		setup(2, pointA, pointB, Vec2.zero(), cornerA, cornerB, Vec2.zero(), width, height, projection);
		initTwoPoint();
		ready = true;
	}

	/**
	 * Also solves for a rotation; throws when computeAffine finds no usable triangle.
	 */
	public void calibrateThreePoint(Vec2 pointA, Vec2 pointB, Vec2 pointC, Vec2 cornerA, Vec2 cornerB, Vec2 cornerC,
			int width, int height, Projection projection) throws Exception {
		setup(3, pointA, pointB, pointC, cornerA, cornerB, cornerC, width, height, projection);
		initThreePoint();
		ready = true;
	}

	/**
	 * Static form of the Mercator y in projectMercator for a latitude in radians; latitude 0 maps
	 * to 0.
	 */
	public static double mercatorY(double latitude) {
		Ellipsoid ellipsoid= Ellipsoid.getInstance();
		double sinLat = Math.sin(latitude);
		return ellipsoid.semiMajorAxis * 0.5
				* Math.log(((1.0 + sinLat) / (1.0 - sinLat))
						* Math.exp(ellipsoid.eccentricity * Math.log((1.0
								- ellipsoid.eccentricity * sinLat) / (1.0
								+ ellipsoid.eccentricity * sinLat))));
	}

	/**
	 * Inverse of latLonToPixel: pixel, then the inverse affine to projected coordinates, then the
	 * inverse series for the stored projection.
	 */
	public LatLong pixelToLatLon(Vec2 pixel) {
		Vec2 adjusted = applyAffine(pixel, inverse);
		return (projection.projectionType == Projection.ProjectionType.TRANSVERSEMERCATOR)
				? inverseTransverse(adjusted, projection)
				: inverseMercator(adjusted, projection);
	}

	/**
	 * The result lies on the ellipsoid surface; no height is recovered.
	 */
	public Vec3 pixelToEcef(Vec2 pixel) {
		return latLonToEcef(pixelToLatLon(pixel));
	}

	public Vec2 applyInverseAffine(Vec2 pixel) {
		return applyAffine(pixel, inverse);
	}

	/**
	 * Maps a pixel of this image to the pixel in otherCalibration's image that shows the same
	 * place. When both projections match, the projected coordinates pass straight to the other
	 * calibration's forward affine; otherwise they go through latitude and longitude.
	 */
	public Vec2 convertPixel(GeodeticCalibration otherCalibration, Vec2 pixel) {
		Vec2 pixelTrans = applyInverseAffine(pixel);
		if (!this.projection.isSameProjection(otherCalibration.getProjection())) {
			// reproject through geographic coordinates into the other projection
			pixelTrans = projectLatLon(pixelToLatLon(pixelTrans, this.projection), otherCalibration.getProjection());
		}
		return otherCalibration.applyForwardAffine(pixelTrans);
	}

	/**
	 * Takes projected coordinates rather than pixels: it applies no affine, only the inverse
	 * series for proj2.
	 */
	public LatLong pixelToLatLon(Vec2 pixel, Projection proj2) {
		return (proj2.projectionType == Projection.ProjectionType.TRANSVERSEMERCATOR)
				? inverseTransverse(pixel, proj2)
				: inverseMercator(pixel, proj2);
	}

	/**
	 * Maps projected coordinates to pixels with this calibration's forward affine.
	 */
	public Vec2 applyForwardAffine(Vec2 pixel) {
		return applyAffineCopy(pixel, forward);
	}

	/**
	 * Derives the three-point affine. It writes the pixel centroid of the possibly mirrored
	 * triangle to outCenter and the matching projected centroid to affineB. It writes pixels per
	 * projected unit along each pixel axis to scaleFactors, and the sine and cosine of the pixel x
	 * axis's direction in projected space to affineC and affineD.
	 */
	private void computeAffine(Vec2 outCenter, Vec2 affineB, Vec2 scaleFactors, DoubleValue affineC,
			DoubleValue affineD) throws Exception {
		Vec2[] pixels = new Vec2[3];
		Vec2[] corners = new Vec2[3];
		
		for (int i = 0; i < 3; i++) {
			pixels[i] = new Vec2();
			corners[i] = new Vec2();
		}
		
		outCenter.x = (pointA.x + pointB.x + pointC.x) * 0.3333333333333333;
		outCenter.y = (pointA.y + pointB.y + pointC.y) * 0.3333333333333333;
		// The threshold is one sixth of the shortest triangle side; the float literal is 1/6.
		// Example: sides 60, 80 and 100 give minDist 10.
		double minDist = 0.166666672f * Math.sqrt(Math.min(
				Math.min(GeometryUtils.distanceSquared(pointA, pointB),
						GeometryUtils.distanceSquared(pointB, pointC)),
				GeometryUtils.distanceSquared(pointC, pointA)));
		
		// the centroid must lie clear of both axes; otherwise mirror the triangle around one of its points
		if (Math.abs(outCenter.x) >= minDist && Math.abs(outCenter.y) >= minDist) {
			pixels[0].x = pointA.x;
			pixels[0].y = pointA.y;
			pixels[1].x = pointB.x;
			pixels[1].y = pointB.y;
			pixels[2].x = pointC.x;
			pixels[2].y = pointC.y;
			corners[0] = cornerA;
			corners[1] = cornerB;
			corners[2] = cornerC;
		} else if (fitCentroid(pixels, outCenter, pointA, minDist)) {
			// The projected points are mirrored through cornerA, matching the pixels mirrored
			// through pointA. A point reflection p to 2q - p, applied to every pixel and to every
			// projected point with the paired q, keeps any affine relation between them. The
			// mirrored triangle therefore yields the same map while moving its centroid away from
			// the axes.
			setCorners(corners, cornerA);
		} else if (fitCentroid(pixels, outCenter, pointB, minDist)) {
			setCorners(corners, cornerB);
		} else {
			// Reaching here means every centroid tried, original or mirrored, lies within minDist
			// of an axis.
			if (!fitCentroid(pixels, outCenter, pointC, minDist))
				throw new Exception("StGeodeticCalibration::CalcParams3: No suitable calibration triangle found.");
			setCorners(corners, cornerC);
		}
		// Centroids correspond under an affine map, so affineB is the projected position of
		// outCenter.
		affineB.x = (corners[0].x + corners[1].x + corners[2].x) * 0.3333333333333333;
		affineB.y = (corners[0].y + corners[1].y + corners[2].y) * 0.3333333333333333;
		Vec2 unitX = new Vec2(1, 0);
		Vec2 result1A = new Vec2(), result1B = new Vec2(), result1C = new Vec2();
		// For the pixel x axis, result1A receives the projected position of the pixel origin,
		// result1B a pixel point on the axis and result1C that point's projected position; the y
		// call fills result2A..C in the same way.
		solveCorners(result1A, result1B, result1C, unitX, outCenter, affineB, pixels, corners);
		Vec2 unitY = new Vec2(0, 1);
		Vec2 result2A = new Vec2(), result2B = new Vec2(), result2C = new Vec2();
		solveCorners(result2A, result2B, result2C, unitY, outCenter, affineB, pixels, corners);
		// Each of the two calls gives its own estimate of the projected position of pixel (0, 0);
		// their average serves as the common origin.
		Vec2 scaleLine = new Vec2((result1A.x + result2A.x) * 0.5,
				(result1A.y + result2A.y) * 0.5);
		// Pixel distance along the axis divided by the projected distance it covers; for example,
		// 400 pixels over 2000 projected units gives 0.2.
		scaleFactors.x = Math.abs(result1B.x) / GeometryUtils.distance(scaleLine, result1C);
		scaleFactors.y = Math.abs(result2B.y) / GeometryUtils.distance(scaleLine, result2C);
		Vec2 direction = new Vec2(result1C.x - scaleLine.x, result1C.y - scaleLine.y);
		// When the axis point lies at negative pixel x, the vector toward it points along -x, so
		// it is reversed to point along +x.
		if (result1B.x < 0.0) {
			direction.x = -direction.x;
			direction.y = -direction.y;
		}
		direction = GeometryUtils.normalize(direction);
		// The unit vector is the pixel +x direction in projected space. Stored as sine and cosine
		// it keeps coefC² + coefD² = 1, which the inverse built in setAffine needs.
		affineC.setValue(direction.y);
		affineD.setValue(direction.x);
	}

	/**
	 * Works along the line through the origin with direction unitDir in pixel space. Each triangle
	 * vertex defines a line from center, and where that line crosses the axis, its ratio along
	 * center to vertex is carried over to the projected segment from hitPoint to the matching
	 * corner, because affine maps keep ratios along a line. dir1 receives the projected position
	 * of the pixel origin, dir2 the axis crossing farther from the origin and far its projected
	 * position.
	 */
	private void solveCorners(Vec2 dir1, Vec2 dir2, Vec2 far, Vec2 unitDir, Vec2 center, Vec2 hitPoint,
			Vec2[] pixels, Vec2[] corners) {
		boolean[] isValidIntersection = new boolean[3];
		Vec2[] intersections = new Vec2[3];
		Vec2[] diffUnits = new Vec2[3];
		Vec2 tmp = new Vec2();
		for (int i = 2; i >= 0; i--) {
			intersections[i] = new Vec2();
			diffUnits[i] = new Vec2();
			// Vertices whose line gives no intersection with the axis are marked invalid and
			// skipped below.
			isValidIntersection[i] = GeometryUtils.intersectLines(Vec2.zero(), unitDir,
					center, pixels[i], intersections[i]);
			if (isValidIntersection[i]) {
				tmp.x = intersections[i].x - center.x;
				tmp.y = intersections[i].y - center.y;
				diffUnits[i] = GeometryUtils.normalize(tmp);
			}
		}

		double maxAngle = -1;
		Vec2 fNearFarSideP1 = null;
		Vec2 fNearFarSideP2 = null;
		Vec2 fNearSide=null;
		Vec2 fFarSideP1 = null;
		Vec2 fNearCorner = null;
		Vec2 fFarCorner = null;

		// pick the triangle side whose intersections give the best-conditioned angles
		for (int i = 2; i >= 0; i--) {
			int next = i + 1;
			if (next > 2)
				next = 0;
			if (isValidIntersection[i] && isValidIntersection[next]) {

				tmp.x = intersections[i].x - intersections[next].x;
				tmp.y = intersections[i].y - intersections[next].y;
				Vec2 nearFarDiffUnit = GeometryUtils.normalize(tmp);
				double nearAngle = GeometryUtils.angle(diffUnits[next], diffUnits[i]);
				double farAngle = GeometryUtils.angle(diffUnits[i], nearFarDiffUnit);
				// Angles of the triangle formed by center and two axis crossings, the third taken
				// as pi minus the other two. The side whose smallest angle is largest wins, which
				// avoids near-degenerate crossings.
				double minAngle = Math.min(nearAngle, Math.min(farAngle, Math.PI - nearAngle - farAngle));
				if (minAngle > maxAngle) {
					fNearFarSideP1 = intersections[i];
					fNearFarSideP2 = intersections[next];
					fNearCorner = pixels[i];
					fFarCorner = pixels[next];
					fNearSide = corners[i];
					fFarSideP1 = corners[next];
					maxAngle = minAngle;
				}

			}
		}
		Vec2 fNearSideLine = new Vec2();
		Vec2 fFarSideLine = new Vec2();
		// Projected positions of the two chosen axis crossings, each found along its own vertex
		// line from the centroids.
		solveLine(fNearSideLine, hitPoint, fNearSide, fNearFarSideP1, center, fNearCorner);
		solveLine(fFarSideLine, hitPoint, fFarSideP1, fNearFarSideP2, center, fFarCorner);
		// The pixel origin lies on the same axis line, so interpolating between the two crossings
		// gives its projected position.
		solveLine(dir1, fNearSideLine, fFarSideLine, Vec2.zero(), fNearFarSideP1, fNearFarSideP2);
		// The crossing farther from the origin gives the longer baseline for the scale computed in
		// computeAffine.
		if (GeometryUtils.lengthSquared(fNearFarSideP1) > GeometryUtils.lengthSquared(fNearFarSideP2)) {
			dir2.x = fNearFarSideP1.x;
			dir2.y = fNearFarSideP1.y;
			far.x = fNearSideLine.x;
			far.y = fNearSideLine.y;
		} else {
			dir2.x = fNearFarSideP2.x;
			dir2.y = fNearFarSideP2.y;
			far.x = fFarSideLine.x;
			far.y = fFarSideLine.y;
		}
	}

	/**
	 * Meridian arc length from the equator, a·(c0·lat + sin 2lat·(c1 + cos 2lat·(c2 + c3·cos
	 * 2lat))) with the Ellipsoid's coefficients. Latitude 0 gives 0, and the result changes sign
	 * with latitude.
	 */
	public static double meridianDistance(double latitude) {
		Ellipsoid ellipsoid=Ellipsoid.getInstance();
		double twoLat = 2.0 * latitude;
		double sinTwoLat = Math.sin(twoLat);
		double cosTwoLat = Math.cos(twoLat);
		return ellipsoid.semiMajorAxis
				* (ellipsoid.meridianArcCoef0 * latitude
						+ sinTwoLat * (ellipsoid.meridianArcCoef1
								+ cosTwoLat * (ellipsoid.meridianArcCoef2 + ellipsoid.meridianArcCoef3 * cosTwoLat)));
	}

	/**
	 * Keeps the caller's Vec2 objects by reference rather than copies, together with size and
	 * projection; it computes nothing.
	 */
	private void setup(int numPoints, Vec2 ptA, Vec2 ptB, Vec2 ptC, Vec2 cornerP, Vec2 cornerQ, Vec2 cornerR,
			int imgWidth, int imgHeight, Projection proj) {
		pointCount = numPoints;
		pointA = ptA;
		pointB = ptB;
		pointC = ptC;
		cornerA = cornerP;
		cornerB = cornerQ;
		cornerC = cornerR;
		height = imgHeight;
		width = imgWidth;
		projection = proj;
	}

	/**
	 * Example: pointA (0,0), pointB (100,200), cornerA (1000,5000) and cornerB (1500,4000) give
	 * scales 0.2 and 0.2, and cornerB then maps to pixel (100, 200). The y denominator is reversed
	 * because setAffine negates the y scale.
	 */
	private void initTwoPoint() {
		Vec2 scaleFactors = new Vec2();
		scaleFactors.x = (pointB.x - pointA.x) / (cornerB.x - cornerA.x);
		scaleFactors.y = (pointB.y - pointA.y) / (cornerA.y - cornerB.y);
		setAffine(pointA, cornerA, scaleFactors, 0.0, 1.0);
	}

	/**
	 * DoubleValue holders let computeAffine hand back the rotation's sine and cosine.
	 */
	private void initThreePoint() throws Exception {
		DoubleValue coefC = new DoubleValue();
		DoubleValue coefD = new DoubleValue();
		Vec2 affineCenter = new Vec2();
		Vec2 affineB = new Vec2();
		Vec2 scaleFactors = new Vec2();
		computeAffine(affineCenter, affineB, scaleFactors, coefC, coefD);
		setAffine(affineCenter, affineB, scaleFactors, coefC.getValue(), coefD.getValue());
	}

	// Maps rayDir, taken as a position on the segment intersection..direction, onto the segment start..end.
	private void solveLine(Vec2 result, Vec2 start, Vec2 end, Vec2 rayDir, Vec2 intersection, Vec2 direction) {
		// The parameter comes from the larger component of the direction segment, which avoids
		// dividing by a near-zero component. Example: intersection (0,0), direction (10,2) and
		// rayDir (5,1) give param 0.5, so the result lies midway between start and end.
		double param = 0;
		Vec2 diff = new Vec2(direction.x - intersection.x, direction.y - intersection.y);
		if (Math.abs(diff.x) > Math.abs(diff.y)) {
			param = (rayDir.x - intersection.x) / diff.x;
		} else {
			param = (rayDir.y - intersection.y) / diff.y;
		}
		result.x = start.x + (end.x - start.x) * param;
		result.y = start.y + (end.y - start.y) * param;
	}

	// Fills the local north/east/up frame at the given position: the columns are the north, east
	// and up directions.
	private static void fillMatrix(AffineMatrix matrix, double sinLat, double cosLat, double sinLon, double cosLon,
			Vec3 ecefOrigin) {
		matrix.m00 = -sinLat * cosLon;
		matrix.m10 = sinLat * sinLon;
		matrix.m20 = cosLat;
		matrix.m01 = -sinLon;
		matrix.m11 = -cosLon;
		matrix.m02 = cosLon * cosLat;
		matrix.m12 = cosLat * -sinLon;
		matrix.m22 = sinLat;
		// The east column has no z component.
		matrix.m21 = 0.0;
		matrix.setOrigin(ecefOrigin);
	}

	/**
	 * Local north/east/up frame whose origin is the point including its height.
	 */
	public static void buildMatrix(AffineMatrix matrix, GeodeticCoordHeight geo) {
		fillMatrix(matrix, Math.sin(geo.latitude), Math.cos(geo.latitude), Math.sin(geo.longitude),
				Math.cos(geo.longitude), geodeticToEcef(geo, null));
	}

	/**
	 * Computes M·(point + inputOffset) + outputOffset into a new Vec2; applyAffineCopy does the
	 * same arithmetic.
	 */
	private Vec2 applyAffine(Vec2 point, Affine affine) {
		double offsetX = point.x + affine.inputOffset.x;
		double offsetY = point.y + affine.inputOffset.y;
		Vec2 result = new Vec2();
		result.x = affine.scaleX * offsetX + affine.skewX * offsetY + affine.outputOffset.x;
		result.y = affine.skewY * offsetX + affine.scaleY * offsetY + affine.outputOffset.y;
		return result;
	}

	private Vec2 applyAffineCopy(Vec2 point, Affine affine) {
		double offsetX = point.x + affine.inputOffset.x;
		double offsetY = point.y + affine.inputOffset.y;
		Vec2 result = new Vec2();
		result.x = affine.scaleX * offsetX + affine.skewX * offsetY + affine.outputOffset.x;
		result.y = affine.skewY * offsetX + affine.scaleY * offsetY + affine.outputOffset.y;
		return result;
	}

	/**
	 * Forward has rows (sx·d, sx·c) and (sy·c, -sy·d), and inverse has rows (d/sx, c/sy) and
	 * (c/sx, -d/sy). Their product is (c² + d²) times the identity, so the inverse is exact only
	 * when c² + d² = 1. Forward subtracts affineB and adds affineCenter, while inverse does the
	 * reverse.
	 */
	private void setAffine(Vec2 affineCenter, Vec2 affineB, Vec2 scaleFactors, double coefC, double coefD) {
		basis = scaleFactors;
		angle = Math.atan2(coefC, coefD);
		forward.scaleX = scaleFactors.x * coefD;
		forward.skewY = scaleFactors.y * coefC;
		forward.skewX = scaleFactors.x * coefC;
		forward.scaleY = -scaleFactors.y * coefD;
		// The offsets keep the caller's Vec2 by reference (pointA and cornerA in the two-point
		// case), so changing those objects later shifts both maps.
		forward.outputOffset = affineCenter;
		forward.inputOffset = new Vec2(-affineB.x, -affineB.y);
		inverse.scaleX = coefD / scaleFactors.x;
		inverse.skewY = coefC / scaleFactors.x;
		inverse.skewX = coefC / scaleFactors.y;
		inverse.scaleY = -coefD / scaleFactors.y;
		inverse.outputOffset = affineB;
		inverse.inputOffset = new Vec2(-affineCenter.x, -affineCenter.y);
	}

	/**
	 * First the conformal latitude is taken from y as pi/2 - 2·atan(exp(-y/a)). A series in sin 2φ
	 * and cos 2φ with Ellipsoid coefficients then turns it into geodetic latitude. Longitude is
	 * x/a plus the central meridian. Example: y = 0 gives atan(1)·2 = pi/2, so latitude 0.
	 */
	private LatLong inverseMercator(Vec2 screenPoint, Projection proj) {
		Ellipsoid ellipsoid = Ellipsoid.getInstance();
		double latRad = Math.PI / 2.0f - Math.atan(Math.exp(-screenPoint.y / ellipsoid.semiMajorAxis)) * 2.0;
		LatLong result = new LatLong();
		double twoLat = 2.0 * latRad;
		double sinTwoLat = Math.sin(twoLat);
		double cosTwoLat = Math.cos(twoLat);
		result.latitude = latRad + sinTwoLat * (ellipsoid.meridianCoef0 + cosTwoLat
				* (ellipsoid.meridianCoef2 + (ellipsoid.meridianCoef4 + ellipsoid.meridianCoef6 * cosTwoLat) * cosTwoLat));
		result.longitude = screenPoint.x / ellipsoid.semiMajorAxis + proj.centralMeridian;
		return result;
	}

	/**
	 * Mirrors all three pixel points through newCorner, writes their centroid and returns false as
	 * soon as either coordinate is within minDist of zero. The mirrored centroid equals
	 * 2·newCorner minus the original: newCorner (5, 40) and centroid (3, 30) give (7, 50). On
	 * false the arrays may be half written, and the next attempt overwrites them.
	 */
	private boolean fitCentroid(Vec2[] pixels, Vec2 centroid, Vec2 newCorner, double minDist) {
		pixels[0].x = 2.0 * newCorner.x - pointA.x;
		pixels[1].x = 2.0 * newCorner.x - pointB.x;
		pixels[2].x = 2.0 * newCorner.x - pointC.x;
		centroid.x = (pixels[0].x + pixels[1].x + pixels[2].x) * 0.3333333333333333;
		if (Math.abs(centroid.x) < minDist)
			return false;
		pixels[0].y = 2.0 * newCorner.y - pointA.y;
		pixels[1].y = 2.0 * newCorner.y - pointB.y;
		pixels[2].y = 2.0 * newCorner.y - pointC.y;
		centroid.y = (pixels[0].y + pixels[1].y + pixels[2].y) * 0.3333333333333333;
		if (Math.abs(centroid.y) < minDist)
			return false;
		return true;
	}

	/**
	 * Applies the same point reflection to the projected points, through the corner paired with
	 * the pixel point used in fitCentroid, so pixels and corners stay matched index by index.
	 */
	private void setCorners(Vec2[] corners, Vec2 paramCorners) {
		corners[0].x = 2.0 * paramCorners.x - cornerA.x;
		corners[0].y = 2.0 * paramCorners.y - cornerA.y;
		corners[1].x = 2.0 * paramCorners.x - cornerB.x;
		corners[1].y = 2.0 * paramCorners.y - cornerB.y;
		corners[2].x = 2.0 * paramCorners.x - cornerC.x;
		corners[2].y = 2.0 * paramCorners.y - cornerC.y;
	}

	/**
	 * Series from the rectifying value mu to the footpoint latitude: mu + sin 2mu·(f1 + cos
	 * 2mu·(f2 + cos 2mu·(f3 + f4·cos 2mu))), with Ellipsoid coefficients.
	 */
	private double footpointLatitude(double meridianArcDistance) {
		Ellipsoid ellipsoid=Ellipsoid.getInstance();
		double twoArc = 2 * meridianArcDistance;
		double sinTwoArc = Math.sin(twoArc);
		double cosTwoArc = Math.cos(twoArc);
		return meridianArcDistance + sinTwoArc * (ellipsoid.footpointCoef1 + cosTwoArc * (ellipsoid.footpointCoef2
				+ (ellipsoid.footpointCoef3 + ellipsoid.footpointCoef4 * cosTwoArc) * cosTwoArc));
	}

	/**
	 * The arc length originLatitude + y/k is scaled by inverseRadiusScale and turned into the
	 * footpoint latitude φ1. Latitude and longitude are then corrected by series in D = x/(k·N1).
	 * Example: x = 0 gives D = 0, so the result is φ1 on the central meridian.
	 */
	private LatLong inverseTransverse(Vec2 pixel, Projection proj) {
		Ellipsoid ellipsoid=Ellipsoid.getInstance();
		double footpointLat = footpointLatitude(
				(proj.originLatitude + pixel.y / proj.scaleFactor) * ellipsoid.inverseRadiusScale);
		double sinFootLat = Math.sin(footpointLat);
		double cosFootLat = Math.cos(footpointLat);
		double tanFootLat = sinFootLat / cosFootLat;
		double eta2 = ellipsoid.secondEccentricitySquared * (cosFootLat * cosFootLat);
		double tanSq = tanFootLat * tanFootLat;
		double denominator = 1.0 - ellipsoid.eccentricitySquared * (sinFootLat * sinFootLat);
		double sqrtDenom = Math.sqrt(denominator);
		double radialDist = ellipsoid.semiMajorAxis / sqrtDenom;
		// Meridional radius of curvature a(1 - e²)/(1 - e² sin² φ1)^(3/2).
		double r = ellipsoid.semiMajorAxis * (1.0 - ellipsoid.eccentricitySquared) / (denominator * sqrtDenom);
		double trd = pixel.x / (proj.scaleFactor * radialDist);
		double trdSq = trd * trd;
		LatLong result = new LatLong();
		// Horner coefficients: -1/24 for the D⁴ latitude term and 1/720 for D⁶; the longitude
		// series uses -1/6 and 1/120.
		double latCorrection = (tanSq * 3.0 + 5.0 + 10.0 * eta2 - 4.0 * eta2 * eta2
				- ellipsoid.secondEccentricitySquared * 9.0) * -0.041666666666666664;
		double numerator = 90.0 * tanSq + 61.0 + 298.0 * eta2 + 45.0 * tanSq * tanSq
				- ellipsoid.secondEccentricitySquared * 252.0;
		double eta2SqTimes3 = 3.0 * eta2 * eta2;
		result.latitude = footpointLat - radialDist * tanFootLat / r
				* ((latCorrection + (numerator - eta2SqTimes3) * 0.001388888888888889 * trdSq) * trdSq + 0.5) * trdSq;
		result.longitude = proj.centralMeridian + (((tanSq * 2.0 + 1.0 + eta2) * -0.16666666666666666
				+ (5.0 - 2.0 * eta2 + 28.0 * tanSq - eta2SqTimes3 + ellipsoid.secondEccentricitySquared * 8.0
						+ 24.0 * tanSq * tanSq) * 0.008333333333333333 * trdSq) * trdSq + 1.0)
				* trd / cosFootLat;
		return result;
	}

	/**
	 * Sphere used by MinBall; the constructors and set methods keep radius and radiusSq in step.
	 */
	private class Ball {
		public Vec3		center;
		public double	radius;
		public double	radiusSq;

		Ball() {
			center		= new Vec3();
			radius		= 0;
			radiusSq	= 0;
		}

		/**
		 * Keeps paramCenter by reference.
		 */
		Ball(Vec3 paramCenter, double paramRadius) {
			center		= paramCenter;
			radius		= paramRadius;
			radiusSq	= paramRadius * paramRadius;
		}

		Ball(Vec3 p1, Vec3 p2, Vec3 p3, boolean force) {
			center		= new Vec3();
			radius		= 0;
			radiusSq	= 0;
			set3(p1, p2, p3, force);
		}

		void copyFrom(Ball other) {
			center.x	= other.center.x;
			center.y	= other.center.y;
			center.z	= other.center.z;
			radius		= other.radius;
			radiusSq	= other.radiusSq;
		}

		/**
		 * Tolerant containment: compares the squared distance with (radius + epsilon)², so no
		 * square root is taken.
		 */
		boolean contains(Vec3 point, double epsilon) {
			return GeometryUtils.distanceSquared(center, point) <= GeometryUtils.square(radius + epsilon);
		}

		/**
		 * GeometryUtils.midpoint writes the centre, and its return value is taken as the squared
		 * radius. With force, the squared radius is raised to cover p2 as measured, so rounding
		 * cannot leave p2 outside; set3 and set4 do the same for their later points.
		 */
		void set2(Vec3 p1, Vec3 p2, boolean force) {
			radiusSq = GeometryUtils.midpoint(center, p1, p2);
			if (force)
				radiusSq = Math.max(radiusSq, GeometryUtils.distanceSquared(center, p2));
			radius = Math.sqrt(radiusSq);
		}

		void set3(Vec3 p1, Vec3 p2, Vec3 p3, boolean force) {
			radiusSq = GeometryUtils.circumcenter(center, p1, p2, p3);
			if (force) {
				radiusSq = Math.max(radiusSq, GeometryUtils.distanceSquared(center, p2));
				radiusSq = Math.max(radiusSq, GeometryUtils.distanceSquared(center, p3));
			}
			radius = Math.sqrt(radiusSq);
		}

		void set4(Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, boolean force) {
			radiusSq = GeometryUtils.circumsphere(center, p1, p2, p3, p4);
			if (force) {
				radiusSq = Math.max(radiusSq, GeometryUtils.distanceSquared(center, p2));
				radiusSq = Math.max(radiusSq, GeometryUtils.distanceSquared(center, p3));
				radiusSq = Math.max(radiusSq, GeometryUtils.distanceSquared(center, p4));
			}
			radius = Math.sqrt(radiusSq);
		}

		void setRadiusSq(double d) {
			radius = Math.sqrt(d);
			radiusSq = d;
		}
	}

	// Smallest enclosing sphere of a set of points.
	private class MinBall {
		/**
		 * epsilon is 1e-8 of the half-diagonal of the points' bounding box, set in solve.
		 */
		private int		count=0;
		private double	epsilon=0;
		private double	epsilonSq=0;
		private Vec3[] points;
		private Vec3[] shuffled;

		/**
		 * Holds at most arraySize points, and add does no bounds check.
		 */
		MinBall(int arraySize) {
			points		= new Vec3[arraySize];
			shuffled	= new Vec3[arraySize];
		}
		
		void add(Vec3 p) {
			points[count] = p;
			count++;
		}
		
		/**
		 * Points are centred on the bounding-box midpoint and shuffled. Each point outside the
		 * current ball, and not within epsilon of a support point, joins the support through
		 * updateSupport, and the scan restarts. Returns the radius plus epsilon and writes the
		 * centre back in original coordinates; with no points the centre is zeroed and 0 returned.
		 */
		double solve(Vec3 outCenter) {
			if (count == 0) {
				outCenter.z = outCenter.y = outCenter.x = 0.0;
				return 0.0;
			}
			BoundingBox bounds = new BoundingBox();
			bounds.setMin(points[0]);
			bounds.setMax(points[0]);
			// min and max both start at the first point, so min ≤ max holds throughout and a
			// coordinate can extend only one side.
			for (int j = 1; j < count; j++) {
				Vec3 current = points[j];
				if (current.x < bounds.min.x) {
					bounds.min.x = current.x;
				} else if (current.x > bounds.max.x) {
					bounds.max.x = current.x;
				}
				if (current.y < bounds.min.y) {
					bounds.min.y = current.y;
				} else if (current.y > bounds.max.y) {
					bounds.max.y = current.y;
				}
				if (current.z < bounds.min.z) {
					bounds.min.z = current.z;
				} else if (current.z > bounds.max.z) {
					bounds.max.z = current.z;
				}
			}
			Vec3 midpoint = new Vec3((bounds.min.x + bounds.max.x) * 0.5,
					(bounds.min.y + bounds.max.y) * 0.5, (bounds.min.z + bounds.max.z) * 0.5);
			// Example: a box half-diagonal of 6.4e6 gives epsilon 0.064.
			epsilon = GeometryUtils.distance(midpoint, bounds.max) * 1e-08;
			epsilonSq = GeometryUtils.square(epsilon);
			// Working relative to the midpoint keeps coordinates on the scale of the points'
			// spread rather than of their absolute position.
			for (int j = count - 1; j >= 0; j--) {
				shuffled[j] = new Vec3();
				shuffled[j].setToDifference(points[j], midpoint);
			}
			// An unseeded Random, so the processing order differs between calls.
			Random random = new Random();
			for (int j = count - 1; j > 0; j--) {
				int swapIndex = random.nextInt(count);
				if (j != swapIndex) {
					Vec3 temp = shuffled[j];
					shuffled[j] = shuffled[swapIndex];
					shuffled[swapIndex] = temp;
				}
			}
			Vec3[] support = new Vec3[4];
			support[0] = shuffled[0];
			// The first shuffled point starts as a zero-radius ball; the Vec3 copy keeps the
			// ball's centre separate from the support array.
			Ball ball = new Ball(new Vec3(support[0].x, support[0].y, support[0].z), 0.0);
			int supportCount = 1;
			for (int j = 1; j < count; j++) {
				Vec3 current = shuffled[j];
				if (!isInsideSupport(support, supportCount, current) &&
					!ball.contains(current, epsilon)) {
					Ball newBall = new Ball();
					supportCount = updateSupport(newBall, support, supportCount, current);
					// The radius never shrinks: a smaller candidate moves only the centre and
					// keeps the old radius.
					if (newBall.radiusSq > ball.radiusSq) {
						ball.copyFrom(newBall);
					} else {
						ball.center.x = newBall.center.x;
						ball.center.y = newBall.center.y;
						ball.center.z = newBall.center.z;
					}
					// restart the scan from the first point
					j = -1;
				}
			}
			outCenter.setToSum(ball.center, midpoint);
			return Math.sqrt(ball.radiusSq) + epsilon;
		}

		/**
		 * A point within epsilon of a support point counts as already on the ball, so
		 * near-duplicates never enter the support.
		 */
		private boolean isInsideSupport(Vec3[] support, int size, Vec3 point) {
			for (int i = size - 1; i >= 0; i--) {
				if (GeometryUtils.distanceSquared(support[i], point) <= epsilonSq) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Flags four points lying within epsilon of one plane, where no circumsphere can be formed
		 * reliably; set4 is skipped for them.
		 */
		private boolean isNearPlane(Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4) {
			Vec4 plane = new Vec4();
			GeometryUtils.planeFromPoints(plane, p1, p2, p3);
			return Math.abs(GeometryUtils.planeDistance(plane, p4)) < epsilon;
		}

		// Builds the ball for the support set plus the new point and returns the new support size.
		private int updateSupport(Ball ball, Vec3[] support, int size, Vec3 point) {
			int bestIndex;
			switch (size) {
			// Two supports: try point with support[0] as a diameter, then with support[1]; if
			// neither ball holds the other support, use the circle through all three.
			case 2:
				ball.set2(support[0], point, true);
				if (ball.contains(support[1], epsilon)) {
					support[1] = point;
				} else {
					ball.set2(support[1], point, true);
					if (ball.contains(support[0], epsilon)) {
						support[0] = point;
					} else {
						ball.set3(support[0], support[1], point, true);
						support[2] = point;
						size = 3;
					}
				}
				break;
			// Three supports: first each two-point ball with point, then each three-point ball,
			// then the four-point sphere. The smallest candidate holding the omitted supports
			// wins, and bestIndex records which supports it keeps.
			case 3:
				ball.set2(support[0], point, true);
				if (ball.contains(support[1], epsilon) && ball.contains(support[2], epsilon)) {
					support[1] = point;
					size = 2;
				} else {
					ball.set2(support[1], point, true);
					if (ball.contains(support[0], epsilon) && ball.contains(support[2], epsilon)) {
						support[0] = point;
						size = 2;
					} else {
						ball.set2(support[2], point, true);
						if (ball.contains(support[0], epsilon) && ball.contains(support[1], epsilon)) {
							support[0] = support[2];
							support[1] = point;
							size = 2;
						} else {
							bestIndex = -1;
							ball.radiusSq = Double.MAX_VALUE;
							Ball candidate = new Ball(support[0], support[1], point, true);
							if (candidate.contains(support[2], epsilon)) {
								ball.copyFrom(candidate);
								bestIndex = 0;
							}
							candidate.set3(support[0], support[2], point, true);
							if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[1], epsilon)) {
								ball.copyFrom(candidate);
								bestIndex = 1;
							}
							candidate.set3(support[1], support[2], point, true);
							if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[0], epsilon)) {
								ball.copyFrom(candidate);
								bestIndex = 2;
							}
							if (!isNearPlane(support[0], support[1], support[2], point)) {
								candidate.set4(support[0], support[1], support[2], point, true);
								if (candidate.radiusSq < ball.radiusSq) {
									ball.copyFrom(candidate);
									bestIndex = 3;
								}
							}
							// Rewrites the support so the chosen candidate's points fill the first
							// size slots; bestIndex 1 (support[0], support[2], point) puts point
							// into slot 1.
							switch (bestIndex) {
							case 0:
								support[2] = point;
								break;
							case 1:
								support[1] = point;
								break;
							case 2:
								support[0] = point;
								break;
							case 3:
								support[3] = point;
								size = 4;
								break;
							}
						}
					}
				}
				break;
			// Four supports: the same order of tests over four pairs, six triples and four
			// non-coplanar quadruples, each candidate kept only if it is smaller and holds every
			// support it omits.
			case 4:
				ball.set2(support[0], point, true);
				if (ball.contains(support[1], epsilon) && ball.contains(support[2], epsilon)
						&& ball.contains(support[3], epsilon)) {
					support[1] = point;
					size = 2;
				} else {
					ball.set2(support[1], point, true);
					if (ball.contains(support[0], epsilon) && ball.contains(support[2], epsilon)
							&& ball.contains(support[3], epsilon)) {
						support[0] = point;
						size = 2;
					} else {
						ball.set2(support[2], point, true);
						if (ball.contains(support[0], epsilon) && ball.contains(support[1], epsilon)
								&& ball.contains(support[3], epsilon)) {
							support[0] = support[2];
							support[1] = point;
							size = 2;
						} else {
							ball.set2(support[3], point, true);
							if (ball.contains(support[0], epsilon) && ball.contains(support[1], epsilon)
									&& ball.contains(support[2], epsilon)) {
								support[0] = support[3];
								support[1] = point;
								size = 2;
							} else {
								bestIndex = -1;
								ball.setRadiusSq(Double.MAX_VALUE);
								Ball candidate = new Ball(support[0], support[1], point, true);
								if (candidate.contains(support[2], epsilon) && candidate.contains(support[3], epsilon)) {
									ball.copyFrom(candidate);
									bestIndex = 0;
								}
								candidate.set3(support[0], support[2], point, true);
								if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[1], epsilon) && candidate.contains(support[3], epsilon)) {
									ball.copyFrom(candidate);
									bestIndex = 1;
								}
								candidate.set3(support[0], support[3], point, true);
								if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[1], epsilon) && candidate.contains(support[2], epsilon)) {
									ball.copyFrom(candidate);
									bestIndex = 2;
								}
								candidate.set3(support[1], support[2], point, true);
								if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[0], epsilon) && candidate.contains(support[3], epsilon)) {
									ball.copyFrom(candidate);
									bestIndex = 3;
								}
								candidate.set3(support[1], support[3], point, true);
								if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[0], epsilon) && candidate.contains(support[2], epsilon)) {
									ball.copyFrom(candidate);
									bestIndex = 4;
								}
								candidate.set3(support[2], support[3], point, true);
								if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[0], epsilon) && candidate.contains(support[1], epsilon)) {
									ball.copyFrom(candidate);
									bestIndex = 5;
								}
								if (!isNearPlane(support[0], support[1], support[2], point)) {
									candidate.set4(support[0], support[1], support[2], point, true);
									if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[3], epsilon)) {
										ball.copyFrom(candidate);
										bestIndex = 6;
									}
								}
								if (!isNearPlane(support[0], support[1], support[3], point)) {
									candidate.set4(support[0], support[1], support[3], point, true);
									if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[2], epsilon)) {
										ball.copyFrom(candidate);
										bestIndex = 7;
									}
								}
								if (!isNearPlane(support[0], support[2], support[3], point)) {
									candidate.set4(support[0], support[2], support[3], point, true);
									if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[1], epsilon)) {
										ball.copyFrom(candidate);
										bestIndex = 8;
									}
								}
								if (!isNearPlane(support[1], support[2], support[3], point)) {
									candidate.set4(support[1], support[2], support[3], point, true);
									if (candidate.radiusSq < ball.radiusSq && candidate.contains(support[0], epsilon)) {
										ball.copyFrom(candidate);
										bestIndex = 9;
									}
								}
								// Packs the survivors into slots 0..size-1. Example: bestIndex 4
								// keeps support[1], support[3] and point, so support[3] moves to
								// slot 0 and point to slot 2.
								switch (bestIndex) {
								case 0:
									support[2] = point;
									size = 3;
									break;
								case 1:
									support[1] = point;
									size = 3;
									break;
								case 2:
									support[1] = support[3];
									support[2] = point;
									size = 3;
									break;
								case 3:
									support[0] = point;
									size = 3;
									break;
								case 4:
									support[0] = support[3];
									support[2] = point;
									size = 3;
									break;
								case 5:
									support[0] = support[3];
									support[1] = point;
									size = 3;
									break;
								case 6:
									support[3] = point;
									break;
								case 7:
									support[2] = point;
									break;
								case 8:
									support[1] = point;
									break;
								case 9:
									support[0] = point;
									break;
								}
							}
						}
					}
				}
				break;
			// Size 1, as on the first update from solve: the ball has point and support[0] as a
			// diameter.
			default:
				ball.set2(support[0], point, true);
				support[1] = point;
				size = 2;
			}
			return size;
		}
	}

	/**
	 * Axis-aligned box; setMin and setMax copy coordinates, so the box owns its vectors.
	 */
	private class BoundingBox {
		public Vec3	max;
		public Vec3 min;

		public BoundingBox() {
			max=new Vec3();
			min=new Vec3();
		}

		public void setMax(Vec3 bottomLeft) {
			max.x = bottomLeft.x;
			max.y = bottomLeft.y;
			max.z = bottomLeft.z;
		}

		public void setMin(Vec3 bottomLeft) {
			min.x = bottomLeft.x;
			min.y = bottomLeft.y;
			min.z = bottomLeft.z;
		}
	}
	
}
