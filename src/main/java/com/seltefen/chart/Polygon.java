/*
 * Stores vertices in insertion order and answers point-in-polygon queries through GeometryUtils.
 * addPoint marks the edge data stale. containsPoint rebuilds it once with computeEdges, then
 * reuses it until the next addPoint.
 */
package com.seltefen.chart;

import com.seltefen.util.GeometryUtils;
import com.seltefen.util.Line2D;
import com.seltefen.util.RenderState;
import com.seltefen.util.Vec2;

import java.util.ArrayList;

public class Polygon {

	Line2D bounds = new Line2D();
	boolean valid;
	boolean sorted;
	ArrayList<RenderState> points;

	public Polygon() {
		super();
		bounds.x1 = 0;
		bounds.y1 = 0;
		bounds.x2 = 0;
		bounds.y2 = 0;
		valid = true;
		sorted = true;
		points = new ArrayList<RenderState>();
	}

	public void addPoint(Vec2 p) {
		valid = false;
		sorted = false;
		RenderState snode = new RenderState();
		snode.anchor = p;
		points.add(snode);
	}

	public void clear() {
		valid = false;
		points.clear();
		// An empty polygon has no edges to compute, so it counts as already sorted.
		sorted = true;
	}

	public Vec2 getPoint(int index) {
		return points.get(index).anchor;
	}

	public int getPointCount() {
		return points.size();
	}
	
	public boolean containsPoint(Vec2 p) {
		// The array holds the list's own RenderState objects, so edges computed on it persist in
		// the list for later queries.
		RenderState[] nodes = new RenderState[points.size()];
		for(int i=0;i<points.size();++i) {
			nodes[i] = points.get(i);
		}
		if (!sorted) {
			GeometryUtils.computeEdges(nodes,points.size());
			sorted = true;
		}
		return GeometryUtils.containsPoint(p, nodes, points.size());
	}
}
