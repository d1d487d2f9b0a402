package com.seltefen.util;

/**
 * 64bit 3D vector.
 *
 */
public class Vec3 {

    /**
     * Public, mutable fields; the methods below change this vector in place rather than return new
     * ones.
     */
    public double x;
    public double y;
    public double z;

    /**
     * Empty constructor.
     */
    public Vec3() {

    }

    /**
     * Initializing constructor.
     * @param px X component.
     * @param py Y component.
     * @param pz Z component.
     */
    public Vec3(double px, double py, double pz) {
        x = px;
        y = py;
        z = pz;
    }

    /**
     * Copy constructor.
     * @param other Object to copy.
     */
    public Vec3(Vec3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }


    /**
     * Static factory method.
     * @return Vec3 object.
     */
    public static Vec3 zero() {
        return new Vec3(0, 0, 0);
    }

    /**
     * Static factory method with initialization.
     * @param x X component.
     * @param y Y component.
     * @param z Z component.
     * @return Vec3 object.
     */
    public static Vec3 of(double x, double y, double z) {
        return new Vec3(x, y, z);
    }


    /**
     * Sets as sum of two other vectors.
     * @param v1 First term.
     * @param v2 Second term.
     */
    public void setToSum(Vec3 v1, Vec3 v2) {
        // Each component is read before it is written, so this may also be v1 or v2.
        x = v1.x + v2.x;
        y = v1.y + v2.y;
        z = v1.z + v2.z;
    }

    /**
     * Component wise division by a scalar.
     * @param d Scalar to divide by.
     */
    public void divide(double d) {
        // A zero divisor gives infinite or NaN components, not an exception.
        x /= d;
        y /= d;
        z /= d;
    }

    /**
     * Scales by a scalar.
     * @param s Scalar.
     */
    public void scale(double s) {
        x *= s;
        y *= s;
        z *= s;
    }

    /**
     * Sets value.
     * @param px X component.
     * @param py Y component.
     * @param pz Z component.
     */
    public void set(double px, double py, double pz) {
        x = px;
        y = py;
        z = pz;
    }

    /**
     * Component-wise copy from other vector.
     * @param other Other object to copy from.
     */
    public void copyFrom(Vec3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    /**
     * Gets difference of two given vectors.
     * @param v1 First term.
     * @param v2 Second term.
     */
    public void setToDifference(Vec3 v1, Vec3 v2) {
        // As with setToSum, this may be one of the operands.
        x = v1.x - v2.x;
        y = v1.y - v2.y;
        z = v1.z - v2.z;
    }

    @Override
    public String toString() {
        return "x: " + x + ", y: " + y + ", z: " + z;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Vec3)) {
            return false;
        }

        Vec3 rhs = (Vec3) other;
        // Exact comparison; a NaN component makes otherwise equal copies unequal.
        return x == rhs.x && y == rhs.y && z == rhs.z;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, which equals treats as the same value.
        int h = Double.hashCode(x + 0.0);
        h = 31 * h + Double.hashCode(y + 0.0);
        return 31 * h + Double.hashCode(z + 0.0);
    }
}
