package com.seltefen.route;

import com.seltefen.util.LatLong;
import com.seltefen.util.Vec3;
import com.seltefen.waterway.Fairway;

import java.util.ArrayList;
import java.util.Date;

/**
 * Records all the running labels and collects costing edges.
 */
public class RouteGraph
{
	/** The new legs collected in this planning run */
	ArrayList<PlannedLeg> legs;

	/** All the edges traversed in the search */
	ArrayList<Chart> edges;

	/** The labels at the end of search edges */
	ArrayList<NodeLabel> labels;

	/** The time corresponding to the start of this stretch */
	Date startTime;

	/**
	 * Constructor.
	 */
	public RouteGraph(long start)
	{
		legs = new ArrayList<PlannedLeg>();
		edges = new ArrayList<Chart>();
		labels = new ArrayList<NodeLabel>();
		// start is in milliseconds since the epoch.
		this.startTime = new Date(start);
	}

	public void collectLegs(Chart leg)
	{
		// Legs are appended for every segment of each processed edge, so the list grows across
		// edges with no removal of duplicates.
		for(int pass = 0, top = leg.getSegmentCount(); pass < top; pass++)
		{
			Segment current = leg.getSegment(pass);
			for(int track = 0, bottom = current.getLegCount(); track < bottom; track++)
			{
				legs.add(current.getLeg(track));
			}
		}
	}

	/**
	 * Add a search edge.
	 */
	public Chart addEdge(NodeLabel from, NodeLabel to)
	{
		Chart leg = new Chart(this, from, to);
		edges.add(leg);
		return leg;
	}

	/**
	 * Add a leg start point.
	 */
	public NodeLabel addLabel(String name, int groupLeg, LatLong position, Fairway stop, double distance)
	{
		NodeLabel stub = new NodeLabel(name, groupLeg, position, stop, distance);
		labels.add(stub);
		return stub;
	}

	/**
	 * Locate a point at a given distance from the start of a cursor.
	 * 
	 * @param scan The cursor holding the start edge and start time point
	 * @param atDistance The distance beyond the cursor's start
	 * @return the sampled point
	 */
	public Vec3 sampleAt(Cursor2 scan, double atDistance)
	{
		// This is the absolute distance: the cursor's start distance plus the offset.
		double distance = scan.start.distance + atDistance;
		Chart leg = scan.edge;
		// A distance within the best leg's anchor is sampled on this edge; if sampling fails an
		// IllegalStateException is thrown.
		if(distance <= leg.getBestLeg().getAnchor().distance)
		{
			Vec3 result = Vec3.zero();
			try
			{
				leg.sample(result, distance);
			}
			catch(Exception e)
			{
				throw new IllegalStateException(e);
			}
			return result;
		}
		// Walk along the edges until reaching one which accommodates this distance
		Chart next = leg.getTo().getFromEdge();
		Vec3 result = Vec3.zero();
		// The walk follows each to node's first edge and stops at a missing edge or at one with no
		// best leg.
		while((next != null) && (next.getBestLeg() != null))
		{
			try
			{
				if(next.reachesDistance(result, distance))
				{
					return result;
				}
			}
			catch(Exception e)
			{
				throw new IllegalStateException(e);
			}
			Chart following = next.getTo().getFromEdge();
			leg = next;
			next = following;
		}
		// When no edge reaches the distance, this returns the last visited best leg's own path
		// vector, not a copy.
		return leg.getBestLeg().getPath();
	}

	/**
	 * @return the edge corresponding to the given index.
	 */
	public Chart getEdge(int index)
	{
		return edges.get(index);
	}

	/**
	 * @return The internal edge count
	 */
	public int getEdgeCount()
	{
		return edges.size();
	}

	/**
	 * @return the number of labels of interest in this graph.
	 */
	public int getLabelCount()
	{
		return labels.size();
	}
}
