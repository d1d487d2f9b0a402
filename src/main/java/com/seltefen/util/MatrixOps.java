package com.seltefen.util;

/**
 * Utility class to hold algorithm methods that work on matrices.
 *
 */
public class MatrixOps {

	/**
	 * Computes the inverse of an affine matrix. The result is written to the output matrix.
	 * 
	 * @param out
	 *            The output matrix.
	 * @param m
	 *            The matrix to invert.
	 */
	public static void invert(AffineMatrix out, AffineMatrix m) {
		// Computes the inverse of a matrix m
		double det = m.m00 * (m.m11 * m.m22 - m.m21 * m.m12) - m.m10 * (m.m01 * m.m22 - m.m21 * m.m02) + m.m20 * (m.m01 * m.m12 - m.m11 * m.m02);

		// A singular matrix (det == 0) has no inverse: invdet becomes infinite and the entries
		// below come out infinite or NaN, with no check or exception.
		double invdet = 1.0 / det;

		// The 3x3 part is the transposed cofactor matrix scaled by 1/det. out must not be the same
		// instance as m, because these lines overwrite entries that later lines still read from m.
		out.m00 = (m.m11 * m.m22 - m.m21 * m.m12) * invdet;
		out.m10 = (m.m20 * m.m12 - m.m10 * m.m22) * invdet;
		out.m20 = (m.m10 * m.m21 - m.m20 * m.m11) * invdet;
		out.m01 = (m.m21 * m.m02 - m.m01 * m.m22) * invdet;
		out.m11 = (m.m00 * m.m22 - m.m20 * m.m02) * invdet;
		out.m21 = (m.m20 * m.m01 - m.m00 * m.m21) * invdet;
		out.m02 = (m.m01 * m.m12 - m.m11 * m.m02) * invdet;
		out.m12 = (m.m10 * m.m02 - m.m00 * m.m12) * invdet;
		out.m22 = (m.m00 * m.m11 - m.m10 * m.m01) * invdet;

		// The inverse translation is -(R^-1 * t). It reads out's 3x3 entries, so it must stay
		// after the lines that fill them.
		out.tx = -(m.tx * out.m00 + m.ty * out.m01 + m.tz * out.m02);
		out.ty = -(m.tx * out.m10 + m.ty * out.m11 + m.tz * out.m12);
		out.tz = -(m.tx * out.m20 + m.ty * out.m21 + m.tz * out.m22);
	}

	/**
	 * Transforms a 3D point with a 3x4 affine transformation matrix. The input and output Vec3s may be the same
	 * instance.
	 * @param out
	 *            the output point (may be the same as the input point)
	 * @param p
	 *            the input point (may be the same as the output point)
	 * @param m
	 *            the affine matrix with which to transform the point
	 */
	static public void transformPoint(Vec3 out, Vec3 p, AffineMatrix m) {
		// Computing into locals first lets out and p be the same Vec3. Writing out.x early would
		// corrupt the p.x used for oy and oz.
		double ox = p.x * m.m00 + p.y * m.m01 + p.z * m.m02 + m.tx;
		double oy = p.x * m.m10 + p.y * m.m11 + p.z * m.m12 + m.ty;
		double oz = p.x * m.m20 + p.y * m.m21 + p.z * m.m22 + m.tz;
		out.x = ox;
		out.y = oy;
		out.z = oz;
	}

	/**
	 * Transforms a 3D point with a 3x4 affine transformation matrix, storing the result in single precision.
	 * @param out
	 *            the output point
	 * @param p
	 *            the input point
	 * @param m
	 *            the affine matrix with which to transform the point
	 */
	static public void transformPointFloat(Vec3f out, Vec3 p, AffineMatrix m) {
		// Sums are done in double and narrowed to float once per component, so the narrowing adds
		// no rounding inside the sum.
		float ox = (float) (p.x * m.m00 + p.y * m.m01 + p.z * m.m02 + m.tx);
		float oy = (float) (p.x * m.m10 + p.y * m.m11 + p.z * m.m12 + m.ty);
		float oz = (float) (p.x * m.m20 + p.y * m.m21 + p.z * m.m22 + m.tz);
		out.x = ox;
		out.y = oy;
		out.z = oz;
	}
}
