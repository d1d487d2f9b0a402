/*
 * Holds a line segment's two endpoints as four public, mutable doubles.
 */
package com.seltefen.util;

/**
 * Line segment between two points.
 */
public class Line2D {
    public double x1;
    public double y1;
    public double x2;
    public double y2;

    /**
     * Builds a new Vec2 on each call, so changing it leaves these fields as they were.
     */
    public Vec2 v1() { return new Vec2(x1, y1); }

    public Vec2 v2() { return new Vec2(x2, y2); }


    @Override
    public String toString() {
        return "(" + x1 + ", " + y1 + ") - (" + x2 + ", " + y2 + ")";
    }
}
