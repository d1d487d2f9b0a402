/*
 * Plain mutable holder of an item's drawing flags, edges, angle and anchor; anchor is null until
 * assigned.
 */
package com.seltefen.util;

public class RenderState {
    public boolean visible;
    public boolean selected;
    public double top;
    public double bottom;
    public double left;
    public double right;
    public double angle;
    public Vec2 anchor;
}
