package com.seltefen.util;

import android.graphics.Point;

/**
 * One polygon edge, from start to the start of the next edge; GeometryUtils.computeEdges fills
 * the bounds and slope.
 */
public class Edge {
	public Point start;
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public boolean horizontal;
	public boolean vertical;
	public float inverseSlope;
}
