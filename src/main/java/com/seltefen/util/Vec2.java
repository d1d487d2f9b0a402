package com.seltefen.util;

import android.graphics.Point;

/**
 * 64bit 2D vector.
 *
 */
public class Vec2 {

    /**
     * X component.
     */
    public double x;

    /**
     * Y component.
     */
    public double y;


    /**
     * Empty constructor.
     */
    public Vec2() {

    }

    /**
     * Initializing constructor.
     * @param px X component.
     * @param py Y component.
     */
    public Vec2(double px, double py) {

        x = px;
        y = py;
    }

    /**
     * Static alternative constructor.
     * @param x X component
     * @param y Y component
     * @return Vec2 object.
     */
    public static Vec2 of(double x, double y) {
        return new Vec2(x, y);
    }

    /**
     * Zero vector getter.
     * @return Zero vector.
     */
    public static Vec2 zero() {
        return new Vec2(0, 0);
    }


    /**
     * Sets self from Point.
     * @param pos Point to set from.
     */
    public void setFromPoint(Point pos) {
        // Point holds ints, so the widened coordinates are exact.
        x = pos.x;
        y = pos.y;
    }

    /**
     * Vector elementwise subtraction.
     * @param other Other vector
     */
    public void subtract(Vec2 other) {
        // Changes this vector in place; other is left unchanged.
        x -= other.x;
        y -= other.y;
    }

    /**
     * To-string conversion.
     * @return String with format "x: 'x-component', y: 'y-component'"
     */
    @Override
    public String toString() {
        return "x: " + x + ", y: " + y;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Also rejects null; subclass instances can compare equal.
        if (!(other instanceof Vec2)) {
            return false;
        }

        Vec2 rhs = (Vec2) other;
        // Exact comparison: 0.0 equals -0.0, and a NaN component makes a copy unequal, though the
        // same instance still matches above.
        return x == rhs.x && y == rhs.y;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so equal vectors hash alike.
        long bx = Double.doubleToLongBits(x + 0.0);
        long by = Double.doubleToLongBits(y + 0.0);
        int h = (int) (bx ^ (bx >>> 32));
        return 31 * h + (int) (by ^ (by >>> 32));
    }
}
