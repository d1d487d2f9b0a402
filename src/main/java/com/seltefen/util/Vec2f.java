package com.seltefen.util;

/**
 * 32bit 2D vector.
 *
 */
public class Vec2f {

    /**
     * X component.
     */
    public float x;

    /**
     * Y component.
     */
    public float y;


    /**
     * Empty constructor.
     */
    public Vec2f() {

    }

    /**
     * Initializing constructor.
     * @param px X component.
     * @param py Y component.
     */
    public Vec2f(float px, float py) {

        x = px;
        y = py;
    }

    /**
     * Copy constructor.
     * @param other Object to copy.
     */
    public Vec2f(Vec2f other) {
        // Copies the components; later changes to other do not affect this vector.
        x = other.x;
        y = other.y;
    }


    /**
     * Static factory method.
     * @return Vec2f object.
     */
    public static Vec2f zero() {
        return new Vec2f(0, 0);
    }

    /**
     * Static factory method with initialization.
     * @param x X component.
     * @param y Y component.
     * @return Vec2f object.
     */
    public static Vec2f of(float x, float y) {
        return new Vec2f(x, y);
    }

    /**
     * Static factory method with initialization from Vec2.
     * @param pV Vec2 to convert.
     * @return Vec2f object.
     */
    public static Vec2f fromVec2(Vec2 pV) {
        // Narrowing to float loses precision, and magnitudes beyond float range become infinite.
        return new Vec2f((float) pV.x, (float) pV.y);
    }


    /**
     * Sets as sum of two other vectors.
     * @param v1 First term.
     * @param v2 Second term.
     */
    public void setToSum(Vec2f v1, Vec2f v2) {
        // Each component is read before it is written, so this may also be v1 or v2.
        x = v1.x + v2.x;
        y = v1.y + v2.y;
    }

    /**
     * Scales by a scalar.
     * @param s Scalar.
     */
    public void scale(float s) {
        // Scales in place; no new vector is created.
        x *= s;
        y *= s;
    }

    /**
     * Sets value.
     * @param px X component.
     * @param py Y component.
     */
    public void set(float px, float py) {
        x = px;
        y = py;
    }

    /**
     * Component-wise copy from other vector.
     * @param other Other object to copy from.
     */
    public void copyFrom(Vec2f other) {
        x = other.x;
        y = other.y;
    }

    /**
     * Gets difference of two given vectors.
     * @param v1 First term.
     * @param v2 Second term.
     */
    public void setToDifference(Vec2f v1, Vec2f v2) {
        // As with setToSum, this may be one of the operands.
        x = v1.x - v2.x;
        y = v1.y - v2.y;
    }


    @Override
    public String toString() {
        return "x: " + x + ", y: " + y;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Vec2f)) {
            return false;
        }

        Vec2f rhs = (Vec2f) other;
        // Exact float comparison, so values that differ only by rounding are unequal.
        return x == rhs.x && y == rhs.y;
    }

    @Override
    public int hashCode() {
        // Adding 0.0f maps -0.0f to 0.0f, matching equals.
        return 31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f);
    }

}
