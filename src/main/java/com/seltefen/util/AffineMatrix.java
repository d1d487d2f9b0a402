package com.seltefen.util;

/**
 * 3x3 matrix plus translation: a point p maps to M·p + t (see MatrixOps).
 */
public class AffineMatrix {
	public double m00, m01, m02;
	public double m10, m11, m12;
	public double m20, m21, m22;
	public double tx, ty, tz;

	public void setOrigin(Vec3 origin) {
		tx = origin.x;
		ty = origin.y;
		tz = origin.z;
	}
}
