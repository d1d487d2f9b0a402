/*
 * Mutable three-float vector with value equality, a hash consistent with it, and a 2D projection
 * that drops z.
 */
package com.seltefen.util;

/**
 * 32bit 3D vector.
 */
public class Vec3f {

    public float x;
    public float y;
    public float z;

    @Override
    public String toString() {
        return "x: " + x + ", y: " + y + ", z: " + z;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Vec3f)) {
            return false;
        }

        Vec3f rhs = (Vec3f) other;
        // Uses ==, so 0.0f equals -0.0f, but a NaN component makes a vector unequal to every other
        // instance; only the identity check lets it equal itself.
        return x == rhs.x && y == rhs.y && z == rhs.z;
    }

    @Override
    public int hashCode() {
        // Adding 0.0f maps -0.0f to 0.0f, matching equals.
        return 31 * (31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f)) + Float.floatToIntBits(z + 0.0f);
    }

    /**
     * Returns a new Vec2f built from x and y; z is discarded.
     */
    public Vec2f toVec2()
    {
        return new Vec2f(x, y);
    }
}
