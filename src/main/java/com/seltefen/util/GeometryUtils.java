/*
 * Static 2D and 3D geometry routines over the project's vector types and android Point: angle
 * wrapping, distances and projections, circumcenters and circumspheres, planes, line and segment
 * intersection, and even-odd point-in-polygon tests. Many routines write into a caller-supplied
 * result object. The segment distance routines also report the projection parameter through a
 * FloatValue or DoubleValue. The polygon tests read per-edge bounds and inverse slopes that
 * computeEdges must already have filled for the same array and length. polygonsIntersect and
 * rectIntersectsPolygon combine edge crossing checks with those containment tests.
 */
package com.seltefen.util;

import android.graphics.Point;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.doc.values.FloatValue;

/**
 * Collection of basic geometry tests and operations
 *
 */
public class GeometryUtils {

	/**
	 * Removes whole turns so the result lies in [-PI, PI]; inputs already in that range pass
	 * through unchanged. rev is the nearest whole number of turns: a = 7.0 gives floor(1.114 +
	 * 0.5) = 1, and a becomes 7.0 - 6.283 = 0.717.
	 */
	public static double wrapAngle(double a) {
		if (Math.abs(a) > Math.PI) {
			long rev = (long) Math.floor(0.15915494309189535 * a + 0.5); // 1 / (2 * PI)
			a -= rev * 2.0 * Math.PI;
			// Subtracting rev turns can land just past either bound through rounding, so one more
			// turn is added or removed.
			if (a < -Math.PI) a += 2.0 * Math.PI;
			else if (a > Math.PI) a -= 2.0 * Math.PI;
		}
		return a;
	}

	/**
	 * Float counterpart of the double wrapAngle, with the same steps, float constants and an int
	 * turn count.
	 */
	public static float wrapAngle(float a) {
		if (Math.abs(a) > 3.1415927f) {
			int rev = (int) Math.floor(0.15915494f * a + 0.5f); // 1 / (2 * PI)
			a -= rev * 6.2831855f;
			if (a < -3.1415927f) a += 6.2831855f;
			else if (a > 3.1415927f) a -= 6.2831855f;
		}
		return a;
	}

	public static double square(double d) { return d*d; }

	public static double sinSquared(double angle) { 
		double s = Math.sin(angle);
		return (s * s);
	}

	/**
	 * @return angle in the range 0..2PI, as opposed to wrapAngle()
	 */
	public static double positiveAngle(double angle) {
		// Shifts the [-PI, PI] result of wrapAngle up one turn when it is negative, so -PI/2
		// becomes 3PI/2 and the result lies in [0, 2PI).
		angle = wrapAngle(angle);
		if (angle < 0) angle += 2.0 * Math.PI;
		return angle;
	}

	/**
	 * @Return angle between 0 and PI
	 */
	public static double angle(Vec2 a, Vec2 b) {
		// assuming unit vectors
		// worth checking for just +1 and -1? the acos call is expensive 
		double dp = dot(a, b);
		// Dot products of unit vectors can drift slightly past ±1 through rounding, and Math.acos
		// returns NaN there, so those cases are clamped to 0 and PI.
		if (dp >= 1) return 0;
		else if (dp <= -1) return Math.PI;
		return Math.acos(dp);
	}
	
	/**
	 * The value is the negated cross product of b-a and c-a. For a=(0,0), b=(1,0), c=(0,1) it is 0
	 * - 1 = -1, so a counterclockwise turn in y-up coordinates yields -1. Collinear points yield
	 * 0.
	 */
	public static int orientation(Vec2f a, Vec2f b, Vec2f c) {
		float value = ((b.y - a.y) * (c.x - a.x) - (b.x - a.x) * (c.y - a.y));
		if (value < 0) return -1;
		else if (value > 0) return 1;
		else return 0;
	}

	/**
	 * Writes the midpoint into result and returns its squared distance to a, which is the squared
	 * radius of the sphere with ab as diameter. For a=(0,0,0) and b=(2,0,0) the result is (1,0,0)
	 * and the return value is 1.
	 */
	public static double midpoint(Vec3 result, Vec3 a, Vec3 b) {
        result.x = (a.x + b.x) * 0.5;
        result.y = (a.y + b.y) * 0.5;
        result.z = (a.z + b.z) * 0.5;
		return distanceSquared(result, a);
	}

	/**
	 * Finds the center relative to c from the edges c->a and c->b. Returns the squared radius.
	 * Collinear points make the normal zero, so the center is not defined.
	 */
	public static double circumcenter(Vec3 result, Vec3 a, Vec3 b, Vec3 c) {
		Vec3 ac = new Vec3();
		ac.setToDifference(a, c);
		double ac2 = lengthSquared(ac);

		Vec3 bc = new Vec3();
		bc.setToDifference(b, c);
		double bc2 = lengthSquared(bc);

		Vec3 normal = new Vec3();
		// The normal is taken before ac and bc are scaled below, because it must come from the
		// unscaled edges. Its squared length is also the divisor, so collinear points divide by
		// zero and give infinite or NaN components.
		cross(normal, ac, bc);

		Vec3 offset = new Vec3();
		// temp becomes |ac|² bc - |bc|² ac, and offset = temp × normal / (2|normal|²). Example:
		// a=(2,0,0), b=(0,2,0), c=(0,0,0) give normal (0,0,4) and temp (-8,8,0). The offset is
		// then (32,32,0)/32 = (1,1,0), and the squared radius is 2.
		ac.scale(bc2);
		bc.scale(ac2);
		Vec3 temp = new Vec3();
		temp.setToDifference(bc, ac);
		cross(offset, temp, normal);
		offset.divide(2 * lengthSquared(normal));

		// The offset is relative to c, so c is added back before the squared radius is measured
		// against a.
		result.setToSum(offset, c);

		return distanceSquared(result, a);
	}

	/**
	 * Finds the center of the sphere through a, b, c and d by expanding determinants directly. mx,
	 * my, mz and mw are minors built from a, b and c, which combine with d into dd. sx, sy, sz and
	 * dx, dy, dz mix in the squared lengths. For a=(1,0,0), b=(0,1,0), c=(0,0,1), d=(0,0,0), dd is
	 * 1 and the center is (0.5,0.5,0.5), so 0.75 is returned.
	 */
	public static double circumsphere(Vec3 result, Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        double asqrd = GeometryUtils.lengthSquared(a);
        double bsqrd = GeometryUtils.lengthSquared(b);
        double csqrd = GeometryUtils.lengthSquared(c);
        double dsqrd = GeometryUtils.lengthSquared(d);

        // cofactors of the 4x4 determinant
        double mx = c.y * (a.z - b.z) - c.z * (a.y - b.y) + (a.y*b.z - a.z*b.y);
        double my = c.x * (a.z - b.z) - c.z * (a.x - b.x) + (a.x*b.z - a.z*b.x);
        double mz = c.x * (a.y - b.y) - c.y * (a.x - b.x) + (a.x*b.y - a.y*b.x);
        double mw = c.x * (a.y*b.z - a.z*b.y) - c.y * (a.x*b.z - a.z*b.x)
                + c.z * (a.x*b.y - a.y*b.x);
        // When dd is zero the divisions below give infinite or NaN components, and so does the
        // returned squared radius.
        double dd = -d.x * mx + d.y * my - d.z * mz + mw;

        double dab = asqrd - bsqrd;
        double sz = (a.z - b.z) * csqrd - c.z * dab + (b.z*asqrd - a.z*bsqrd);
        double sy = (a.y - b.y) * csqrd - c.y * dab + (b.y*asqrd - a.y*bsqrd);
        double sx = (a.x - b.x) * csqrd - c.x * dab + (b.x*asqrd - a.x*bsqrd);

        double dx = -dsqrd * mx + d.y * sz - d.z * sy +
                (csqrd * (a.y*b.z - a.z*b.y) - c.y * (b.z*asqrd - a.z*bsqrd) + c.z * (b.y*asqrd - a.y*bsqrd));

        double dy = -dsqrd * my + d.x * sz - d.z * sx +
                ((a.x*b.z - a.z*b.x) * csqrd - c.x * (b.z*asqrd - a.z*bsqrd) + c.z * (b.x*asqrd - a.x*bsqrd));

        double dz = -dsqrd * mz + d.x * sy - d.y * sx +
                ((a.x*b.y - a.y*b.x) * csqrd - c.x * (b.y*asqrd - a.y*bsqrd) + c.y * (b.x*asqrd - a.x*bsqrd));

        // In the example above, dx, dy and dz come out as 1, -1 and 1, and this scaling turns each
        // into 0.5.
        dx *= 0.5;
        dy *= -0.5;
        dz *= 0.5;

        result.x = dx / dd;
        result.y = dy / dd;
        result.z = dz / dd;

		return distanceSquared(result, a);
	}

	public static void planeFromPoints(Vec4 result, Vec3 a, Vec3 b, Vec3 c) {
		// ab × ac follows the right-hand rule over a, b, c, so swapping b and c flips the plane's
		// sign. Collinear points give a zero normal, which normalize turns into NaN components.
		Vec3 ab = new Vec3(b.x - a.x, b.y - a.y, b.z - a.z);
		Vec3 ac = new Vec3(c.x - a.x, c.y - a.y, c.z - a.z);
		Vec3 normal = new Vec3();
		cross(normal, ab, ac);
		planeFromNormal(result, a, normal);
	}
	
	/**
	 * Stores the unit normal in x, y, z and sets w = -(n·origin), so n·p + w is zero for points on
	 * the plane. Origin (0,0,5) with normal (0,0,2) gives (0,0,1,-5).
	 */
	public static void planeFromNormal(Vec4 result, Vec3 origin, Vec3 normal) {
		Vec3 unitNormal = new Vec3();
		normalize(unitNormal, normal);
		result.setXyz(unitNormal);
		result.w = -(unitNormal.x * origin.x + unitNormal.y * origin.y + unitNormal.z * origin.z);
	}

	/**
	 * result.x is written before a and b are read again for y and z, so result must be a different
	 * object from a and b.
	 */
	public static void cross(Vec3 result, Vec3 a, Vec3 b) {
		result.x =  (a.y * b.z) - (a.z * b.y);
		result.y =  (a.z * b.x) - (a.x * b.z);
		result.z =  (a.x * b.y) - (a.y * b.x);
	}
	
	public static float dot(Vec2f vec1, Vec2f vec2) {
		return vec1.x * vec2.x + vec1.y * vec2.y;
	}
	
	public static double dot(Vec2 vec1, Vec2 vec2) {
		return vec1.x * vec2.x + vec1.y * vec2.y;
	}

	public static double dot(Vec3 vec1, Vec3 vec2) {
		return vec1.x * vec2.x + vec1.y * vec2.y + vec1.z * vec2.z;
	}
	
	public static float distance(Vec2f vec1, Vec2f vec2) {
		return (float) Math.sqrt(distanceSquared(vec1, vec2));
	}

	public static double distance(Vec2 vec1, Vec2 vec2) {
		return Math.sqrt(distanceSquared(vec1, vec2));
	}

	/**
	 * The differences are taken in double, and only the final square root is narrowed to float.
	 */
	public static float distance(Vec3f vec1, Vec3f vec2) {
		double dx = vec1.x - vec2.x;
		double dy = vec1.y - vec2.y;
		double dz = vec1.z - vec2.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public static double distance(Vec3 vec1, Vec3 vec2) {
		return Math.sqrt(distanceSquared(vec1, vec2));
	}

	public static float distanceSquared(Vec2f vec1, Vec2f vec2) {
		return (vec1.x - vec2.x) * (vec1.x - vec2.x) + (vec1.y - vec2.y) * (vec1.y - vec2.y);
	}

    public static double distanceSquared(Vec2 a, Vec2 b) {
        double dx = a.x - b.x, dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    public static double distanceSquared(Vec3 vec1, Vec3 vec2) {
		return (vec1.x - vec2.x) * (vec1.x - vec2.x) +
				  (vec1.y - vec2.y) * (vec1.y - vec2.y) +
				  (vec1.z - vec2.z) * (vec1.z - vec2.z);
	}

	public static double length(Vec2 vec) {
		return Math.sqrt(lengthSquared(vec));
	}

	public static float length(Vec2f vec) {
		return (float) Math.sqrt(vec.x * vec.x + vec.y * vec.y);
	}

	public static float length(Vec3f vec) {
		return (float) Math.sqrt(vec.x * vec.x + vec.y * vec.y + vec.z * vec.z);
	}

	public static double length(Vec3 vec) {
		return Math.sqrt(vec.x * vec.x + vec.y * vec.y + vec.z * vec.z);
	}

	public static double lengthSquared(Vec2 vec) {
		return (vec.x * vec.x + vec.y * vec.y);
	}

	public static double lengthSquared(Vec3 vec) {
		return (vec.x * vec.x + vec.y * vec.y + vec.z * vec.z);
	}

	public static Vec2 normalize(Vec2 vec) {
		// A zero-length vector makes rms infinite, so both components become NaN.
		double rms = 1.0 / Math.sqrt(vec.x * vec.x + vec.y * vec.y);
		return new Vec2(vec.x * rms, vec.y * rms);
	}

	/**
	 * rms is computed before any component is written, and each component reads only its own
	 * coordinate, so result may be the same object as vec.
	 */
	public static void normalize(Vec3 result, Vec3 vec) {
		double rms = 1.0 / Math.sqrt(vec.x * vec.x + vec.y * vec.y + vec.z * vec.z); 
		result.x = vec.x * rms;
		result.y = vec.y * rms;
		result.z = vec.z * rms;
	}

    public static void normalize(Vec2f result, Vec2f vec) {
		float rms = 1.0f / (float) Math.sqrt(vec.x * vec.x + vec.y * vec.y); 
		result.x = vec.x * rms;
		result.y = vec.y * rms;
    }

	/**
	 * t = 0 gives a and t = 1 gives b; values outside [0,1] extrapolate along the line.
	 */
	public static void lerp(Vec3 result, Vec3 a, Vec3 b, double t) {
		result.x = a.x + t * (b.x - a.x);
		result.y = a.y + t * (b.y - a.y);
		result.z = a.z + t * (b.z - a.z);
	}

    /**
     * Projects c onto the unbounded line through a and b without clamping t. Example: a=(0,0),
     * b=(2,0), c=(3,1) give t = 6/4 = 1.5, p = (3,0) and distance 1. If a equals b, the divisor is
     * zero.
     */
    public static float distanceToLine(Vec2f a, Vec2f b, Vec2f c, FloatValue result) {
        Vec2f ba = new Vec2f(b.x - a.x, b.y - a.y);
        Vec2f ca = new Vec2f(c.x - a.x, c.y - a.y);
        float t = dot(ca, ba) / dot(ba, ba);
        Vec2f p = Vec2f.of(a.x + t * ba.x, a.y + t * ba.y);
        result.setValue(t);
        return distance(c, p);
    }

    /**
     * Like distanceToLine, except t is clamped to [0,1], and the clamped cases return the endpoint
     * distance without dividing. Example: a=(0,0), b=(4,0), c=(1,2) give en=4, ed=16, t=0.25,
     * p=(1,0) and distance 2.
     */
    public static float distanceToSegment(Vec2f a, Vec2f b, Vec2f c, FloatValue result) {
        // translate a to the origin
        Vec2f ba = new Vec2f(b.x - a.x, b.y - a.y);
		Vec2f ca = new Vec2f(c.x - a.x, c.y - a.y);

		float en = dot(ca, ba);
		// When a equals b, ba is zero and en is 0, so this branch returns the distance to a and no
		// zero divisor is reached.
		if (en <= 0) { // dot <= 0 -> angle >= 90
			result.setValue(0);
			return distance(c, a);                                   
		} else {
			float ed = dot(ba, ba);
			// en >= ed means en/ed would be at least 1.
			if (ed <= en) { // projection lies beyond b
				result.setValue(1);
				return distance(c, b);
			} else {
				float t = en / ed;
				Vec2f p = Vec2f.of(a.x + t * ba.x, a.y + t * ba.y);
				result.setValue(t);
				return distance(c, p);
			}
		}
	}

    /**
     * Double-precision Vec2 version with the same clamping and reported t.
     */
    public static double distanceToSegment(Vec2 a, Vec2 b, Vec2 c, DoubleValue result) {
        Vec2 ba = new Vec2(b.x - a.x, b.y - a.y);
        Vec2 ca = new Vec2(c.x - a.x, c.y - a.y);

        double en = dot(ca, ba);
        if (en <= 0) { // dot <= 0 -> angle >= 90
            result.setValue(0);
            return distance(c, a);
        } else {
            double ed = dot(ba, ba);
            if (ed <= en) { // projection lies beyond b
                result.setValue(1);
                return distance(c, b);
            } else {
                double t = en / ed;
                Vec2 p = Vec2.of(a.x + t * ba.x, a.y + t * ba.y);
                result.setValue(t);
                return distance(c, p);
            }
        }
    }

    /**
     * Three-dimensional version; the steps and clamping match the 2D overloads, with z added to
     * each difference and to the projection.
     */
    public static double distanceToSegment(Vec3 a, Vec3 b, Vec3 c, DoubleValue result) {
        // translate a to the origin
        Vec3 ba = new Vec3(b.x - a.x, b.y - a.y, b.z - a.z);
        Vec3 ca = new Vec3(c.x - a.x, c.y - a.y, c.z - a.z);

        double en = dot(ca, ba);
        if (en <= 0) { // dot <= 0 -> angle >= 90
            result.setValue(0);
            return distance(c, a);
        } else {
            double ed = dot(ba, ba);
            if (ed <= en) { // projection lies beyond b
                result.setValue(1);
                return distance(c, b);
            } else {
                double t = en / ed;
                Vec3 p = Vec3.of(a.x + t * ba.x, a.y + t * ba.y, a.z + t * ba.z);
                result.setValue(t);
                return distance(c, p);
            }
        }
    }

	/**
	 * Returns the signed distance to a plane
	 */
	public static double planeDistance(Vec4 plane, Vec3 point) {
		// This is a true distance only when x, y, z is a unit normal, as planeFromNormal writes
		// it, and it is positive on the side the normal points to. Any other normal scales the
		// value by its length.
		return plane.x * point.x + plane.y * point.y +
            plane.z * point.z + plane.w;
	}

	public static boolean intersectLines(Vec2 m1, Vec2 m2,
			Vec2 n1, Vec2 n2, Vec2 result) {
		Vec2 u = new Vec2(m1.x - m2.x, m1.y - m2.y);
		Vec2 v = new Vec2(n1.x - n2.x, n1.y - n2.y);

		// P and Q are the 2D cross products of each line's two points, d is that of the
		// directions, and the intersection is (vP - uQ)/d. For m1=(0,0), m2=(2,2), n1=(0,2),
		// n2=(2,0), P is 0, Q is -4 and d is -8, giving (1,1).
		double P = m1.x * m2.y - m1.y * m2.x;
		double Q = n1.x * n2.y - n1.y * n2.x;
		double d = u.x * v.y - u.y * v.x;

		result.x = (v.x * P - u.x * Q) / d;
		result.y = (v.y * P - u.y * Q) / d;

		// Parallel lines make d zero, which gives infinite coordinates when the numerator is
		// nonzero and so a false return.
		return !Double.isInfinite(result.x) && !Double.isInfinite(result.y);
	}

	/**
	 * Finds the intersection point of two line segments (m1,m2) and (n1,n2).
	 * 
	 */
	public static boolean intersectSegments(Vec2 m1, Vec2 m2,
			Vec2 n1, Vec2 n2, Vec2 result) {
		Vec2 u = new Vec2(m2.x - m1.x, m2.y - m1.y);
		Vec2 v = new Vec2(n2.x - n1.x, n2.y - n1.y);

		// solve a system of two eqs to find the exact intersection
		double aT, aS, tT, tS;
		// Dividing by the larger-magnitude component of u avoids a zero divisor when m is
		// horizontal or vertical. tT is the parameter along n where n meets the line of m.
		if (Math.abs(u.y) <= Math.abs(u.x)) {
			aT = u.y / u.x;
			tT = ((n1.y - m1.y) + (m1.x - n1.x) * aT) / (v.x * aT - v.y);
		} else {
			aT = u.x / u.y;
			tT = ((n1.x - m1.x) + (m1.y - n1.y) * aT) / (v.y * aT - v.x);
		}

		// The negated form also rejects NaN, since any comparison with NaN is false. Collinear
		// segments produce 0/0 here and so return false.
		if (!(tT >= 0 && tT <= 1)) return false;

		// The same solve with the roles swapped gives tS, the parameter along m. Both parameters
		// must lie in [0,1] for the segments themselves, not only their lines, to meet.
		if (Math.abs(v.y) <= Math.abs(v.x)) {
			aS = v.y / v.x;
			tS = ((m1.y - n1.y) + (n1.x - m1.x) * aS) / (u.x * aS - u.y);
		} else {
			aS = v.x / v.y;
			tS = ((m1.x - n1.x) + (n1.y - m1.y) * aS) / (u.y * aS - u.x);
		}

		if (!(tS >= 0 && tS <= 1)) return false;

		result.x = n1.x + tT * v.x;
		result.y = n1.y + tT * v.y;

		return !Double.isInfinite(result.x) && !Double.isNaN(result.x) && 
		!Double.isInfinite(result.y) && !Double.isNaN(result.y);
	}

	/**
	 * pOne to pTwo gives the x span and pOne to pThree the y span of an axis-aligned rectangle,
	 * with pFour opposite pOne. The four side tests catch segments that cross it with both
	 * endpoints outside.
	 */
	public static boolean crossesRect(Point pOne, Point pTwo, Point pThree, Point pFour, Point seg1, Point seg2) {
		// if either point inside quad
		return (containsPoint(pOne.x, pTwo.x, pOne.y, pThree.y, seg1) ||
		containsPoint(pOne.x, pTwo.x, pOne.y, pThree.y, seg2) ||

		// or either one of the quad lines intersect the segment
		segmentsIntersect(seg1, seg2, pOne, pTwo) ||
		segmentsIntersect(seg1, seg2, pTwo, pFour) ||
		segmentsIntersect(seg1, seg2, pFour, pThree) ||
		segmentsIntersect(seg1, seg2, pThree, pOne));
	}

	/**
	 * Integer-input version of intersectSegments: the direction components are ints, while slopes
	 * and parameters are solved in float. It uses the same branch on the larger component and the
	 * same [0,1] checks on both parameters.
	 */
	public static boolean segmentsIntersect(Point m1, Point m2, Point n1, Point n2) {
        int mu = m2.x - m1.x;
        int mv = m2.y - m1.y;
        int nu = n2.x - n1.x;
        int nv = n2.y - n1.y;

        // solve a system of two eqs to find the exact intersection
        float aT, aS, tT, tS;
        if (Math.abs(mv) <= Math.abs(mu)) {
            aT = mv / (float) mu;
            tT = ((n1.y - m1.y) + (m1.x - n1.x) * aT) / (nu * aT - nv);
        } else {
            aT = mu / (float) mv;
            tT = ((n1.x - m1.x) + (m1.y - n1.y) * aT) / (nv * aT - nu);
        }

        if (!(tT >= 0 && tT <= 1)) return false;

        if (Math.abs(nv) <= Math.abs(nu)) {
            aS = nv / (float) nu;
            tS = ((m1.y - n1.y) + (n1.x - m1.x) * aS) / (mu * aS - mv);
        } else {
            aS = nu / (float) nv;
            tS = ((m1.x - n1.x) + (n1.y - m1.y) * aS) / (mv * aS - mu);
        }

        if (!(tS >= 0 && tS <= 1)) return false;

        // if we want to find the point
        int result_x = (int) (n1.x + tT * nu);
        int result_y = (int) (n1.y + tT * nv);

        if (Float.isInfinite(result_x) || Float.isNaN(result_x) ||
                Float.isInfinite(result_y) || Float.isNaN(result_y)) return false;

        return true;
    }

	public static void rotate(Vec2f result, Vec2f vec, float sin, float cos) {
		float x = vec.x;
		float y = vec.y;
		result.x =  (cos * x) - (sin * y);
		result.y =  (sin * x) + (cos * y);
	}

	/**
	 * Half-open test with x1 and y1 inclusive and x2 and y2 exclusive. A point on the right or
	 * bottom edge is outside, and a rectangle with x2 <= x1 contains nothing.
	 */
	public static boolean containsPoint(Line2D rect, Vec2 point) {
		return (point.x >= rect.x1 && point.x < rect.x2 && point.y >= rect.y1 && point.y < rect.y2);
	}

	public static boolean containsPoint(int pOneX, int pTwoX, int pOneY, int pThreeY, Point pnt) {
		return (pnt.x >= pOneX && pnt.x < pTwoX && pnt.y >= pOneY && pnt.y < pThreeY);
	}

	/**
	 * Even-odd ray cast to the left, reading fields set by computeEdges. An edge counts when y
	 * lies in [minY, maxY) and the edge's x at that y is strictly left of the point. The half-open
	 * range counts a shared vertex once, and horizontal edges are skipped. Square
	 * (0,0),(10,0),(10,10),(0,10) with point (5,5): only the x=0 edge counts, so the point is
	 * inside.
	 */
	public static boolean containsPoint(Point screenPos, Edge[] edges, int len) {
		int crossings = 0;
		for (int i = len - 1; i >= 0; i--) {
			// if current point XPos is < right interesction and current point XPos is >= left interesction
			// add crossing
			Edge e = edges[i];
			if (!e.horizontal && screenPos.y >= e.minY && screenPos.y < e.maxY
					&& e.start.x + (screenPos.y - e.start.y) * e.inverseSlope < screenPos.x) {
				++crossings;
			}
		}

		return ((crossings & 1) != 0); // an odd number of crossings means inside
	}

	/**
	 * Same even-odd count on RenderState entries as filled by computeEdges(RenderState[]). visible
	 * acts as the horizontal flag, top and bottom as the y range, anchor as the vertex and angle
	 * as the inverse slope.
	 */
	public static boolean containsPoint(Vec2 v, RenderState[] poly, int len) {
		int crossings = 0;

		for (int i = len - 1; i >= 0; i--) {
			// if current point XPos is < right interesction and current point XPos is >= left interesction
			// add crossing
			RenderState r = poly[i];
			if (!r.visible && v.y >= r.top && v.y < r.bottom
					&& r.anchor.x + (v.y - r.anchor.y) * r.angle < v.x) {
				++crossings;
			}
		}

		return ((crossings & 1) != 0); // an odd number of crossings means inside
	}

	public static void computeEdges(Edge[] bounds, int len) {
		// each edge runs from its start to the start of the following edge
		Edge prev = bounds[0];

		// prev starts at bounds[0] and the loop runs backward, so edge len-1 ends at
		// bounds[0].start, closing the polygon. Every other edge i ends at bounds[i+1].start,
		// which was visited just before it.
		for (int i = len - 1; i >= 0; i--) {
			Edge c = bounds[i];
			Point next = prev.start;

			// Bounds
			c.minX = Math.min(c.start.x, next.x);
			c.minY = Math.min(c.start.y, next.y);
			c.maxX = Math.max(c.start.x, next.x);
			c.maxY = Math.max(c.start.y, next.y);

			// Slope
			if (c.start.y == next.y) {
				// Horizontal edges get slope 0 and are skipped by containsPoint, which also avoids
				// dividing by a zero y change.
				c.horizontal = true;
				c.inverseSlope = 0;
			} else {
				c.horizontal = false;
				// Casting the numerator makes this a float division of int coordinates. Start
				// (0,0) with next (4,2) gives 2.0, the x change per unit of y.
				c.inverseSlope = (float) (next.x-c.start.x) / (next.y - c.start.y);
			}

			c.vertical = (c.start.x == next.x);
			prev = c;
		}
	}

	/**
	 * Same backward, wrapping pass over anchors. It writes the bounding box into left, top, right
	 * and bottom, the horizontal flag into visible, the inverse slope into angle and the vertical
	 * flag into selected.
	 */
	public static void computeEdges(RenderState[] displayedNodes, int len) {
		// each edge runs from its anchor to the anchor of the following node
		RenderState prev = displayedNodes[0];

		for (int i = len - 1; i >= 0; i--) {
			RenderState r = displayedNodes[i];
			Vec2 next = prev.anchor;

			// Bounds
			r.left = Math.min(r.anchor.x, next.x);
			r.top = Math.min(r.anchor.y, next.y);
			r.right = Math.max(r.anchor.x, next.x);
			r.bottom = Math.max(r.anchor.y, next.y);

			// Slope
			if (r.anchor.y == next.y) {
				r.visible = true;
				r.angle = 0;
			} else {
				r.visible = false;
				r.angle = (next.x-r.anchor.x) / (next.y - r.anchor.y);
			}

			r.selected = (r.anchor.x == next.x);
			prev = r;
		}
	}

	/**
	 * Returns true when a polygon anchor lies in the rectangle, when a rectangle corner lies in
	 * the polygon, or when sides cross. The corner tests need computeEdges to have run on poly.
	 */
	public static boolean rectIntersectsPolygon(Line2D rectBounds, int count, RenderState[] poly) {

		// If any of the points of the polygon is inside the rectangle
		int j = count - 1;
		for (int i = j; i >= 0; i--) {
			if (containsPoint(rectBounds, poly[i].anchor)) return true;
		}

		// rect[1] and rect[3] are the (x2,y1) and (x1,y2) corners, and the side loop pairs rect[j]
		// with rect[(j+1) % 4], wrapping index 3 back to 0.
		Vec2[] rect = { rectBounds.v1(), new Vec2(rectBounds.x2, rectBounds.y1), rectBounds.v2(), new Vec2(rectBounds.x1, rectBounds.y2) };

		// Or if any of the corners of the rectangle is inside the polygon
		if (containsPoint(rect[0], poly, count) || containsPoint(rect[1], poly, count) ||
		containsPoint(rect[2], poly, count) || containsPoint(rect[3], poly, count)) return true;

		// Or if any segment of the polygon intersects with any of the four rectangle segments
		for (int i = count - 1; i >= 0; i--) {
			for (j = 4 - 1; j >= 0; j--) {
				// Each polygon side runs from anchor i to anchor (i+1) % count, so the last side
				// wraps to the first anchor.
				if (GeometryUtils.intersectSegments(rect[(j+1) % 4], rect[j], poly[(i+1) % count].anchor, poly[i].anchor, new Vec2())) return true;
			}
		}

		return false;
	}

	/**
	 * The bounding boxes from computeEdges give a cheap reject before the exact segmentsIntersect.
	 * If no sides cross, the polygons are either disjoint or one lies wholly inside the other, and
	 * the two single-vertex containment tests settle which.
	 */
	public static boolean polygonsIntersect(Edge[] polygonOne, int polygonOneCount, Edge[] polygonTwo, int polygonTwoCount) {
		Point nextPointP = polygonOne[0].start;
		for (int i = polygonOneCount - 1; i >= 0; i--) {
			Point polyPointP = polygonOne[i].start;
			// Each side runs from start i to the start visited just before it, with index 0
			// following the last. == compares Point references, so a side is skipped only when
			// both ends are the same object, as with count 1.
			if (polyPointP == nextPointP) continue; // skip repeated points
			Point nextPointQ = polygonTwo[0].start;
			Edge edgeP = polygonOne[i];
			for (int j = polygonTwoCount - 1; j >= 0; j--) {
				Point polyPointQ = polygonTwo[j].start;
				if (polyPointQ == nextPointQ) continue; // skip repeated points
				Edge edgeQ = polygonTwo[j];

				if (edgeP.maxX >= edgeQ.minX && edgeP.minX <= edgeQ.maxX && edgeP.maxY >= edgeQ.minY && edgeP.minY <= edgeQ.maxY
						&& segmentsIntersect(polyPointP, nextPointP, polyPointQ, nextPointQ)) {
					return true;
				}

				// The next, lower j uses this vertex as the far end of its side.
				nextPointQ = polyPointQ;
			}
			nextPointP = polyPointP;
		}

		if (containsPoint(polygonOne[0].start, polygonTwo, polygonTwoCount)) {
			return true;
		}

		if (containsPoint(polygonTwo[0].start, polygonOne, polygonOneCount)) {
			return true;
		}

		return false;
	}

	/**
	 * Inclusive range test that takes the bounds in either order. isBetween(5, 1, 3) uses the else
	 * branch and returns true; when a == b, only i == a matches.
	 */
	public static boolean isBetween(float a, float b, float i) {
		if (a < b) {
			if (i >= a && i <= b) return true;
		} else if (i >= b && i <= a) return true;

		return false;
	}

	public static double lerp(double t0, double t1, double k) { return t0 + k * (t1 - t0); }
	/**
	 * Because k is a float, the arithmetic runs in float, so the value is rounded to float
	 * precision before the cast truncates it toward zero.
	 */
	public static long lerp(long t0, long t1, float k) { return (long) (t0 + k * (t1 - t0)); }
} // GeometryUtils
