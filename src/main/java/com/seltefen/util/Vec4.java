/*
 * Mutable four-double vector with value equality, a hash consistent with it, and a setter that
 * copies x, y and z from a Vec3 while keeping w.
 */
package com.seltefen.util;

/**
 * 64bit 4D vector.
 *
 */
public class Vec4 {

    public double x;
    public double y;
    public double z;
    public double w;

    /**
     * w keeps whatever value it had, which is 0 on a new instance.
     */
    public void setXyz(Vec3 point3D) {
        x = point3D.x;
        y = point3D.y;
        z = point3D.z;
    }

    @Override
    public String toString() {
        return "x: " + x + ", y: " + y + ", z: " + z + ", w: " + w;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Vec4)) {
            return false;
        }

        Vec4 rhs = (Vec4) other;
        // Compares with ==, so -0.0 matches 0.0 while any NaN component makes distinct instances
        // unequal.
        return x == rhs.x && y == rhs.y && z == rhs.z && w == rhs.w;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, which equals treats as the same value.
        int h = Double.hashCode(x + 0.0);
        // Multiplying the running hash by 31 before adding each component makes the result depend
        // on order, so swapping x and y usually changes it.
        h = 31 * h + Double.hashCode(y + 0.0);
        h = 31 * h + Double.hashCode(z + 0.0);
        return 31 * h + Double.hashCode(w + 0.0);
    }
}
