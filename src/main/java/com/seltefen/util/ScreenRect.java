/*
 * Tracks bounds. init must seed them from a first point before extend widens them; otherwise zero
 * stays inside the bounds.
 */
package com.seltefen.util;

/**
 * Axis-aligned bounds of a set of points.
 */
public class ScreenRect {
	public double left;
	public double top;
	public double right;
	public double bottom;

	public void init(Vec2 p) {
		left = right = p.x;
		top = bottom = p.y;
	}

	public void extend(Vec2 p) {
		left = Math.min(left, p.x);
		right = Math.max(right, p.x);
		top = Math.min(top, p.y);
		bottom = Math.max(bottom, p.y);
	}
}
