package com.seltefen.route;

import com.seltefen.util.RhumbLine;
import com.seltefen.waterway.Fairway;

import java.util.ArrayList;

/**
 * A segment ties together a pair of waypoints in the route. The segment holds on to all relevant
 * computations performed externally or within the segment itself.
 */
public class Segment
{
	/*
	 * Initial position data.
	 */

	/** The segment length on the route */
	double length;

	/*
	 * Linked segment data.
	 */

	/** The originating node in the graph leg */
	Node from;

	/** The destination node in the graph leg */
	Node to;

	/** An array of the planned legs at the end of this segment. */
	ArrayList<PlannedLeg> legs;

	/** Marks if this segment has already been visited */
	boolean visited = false;

	/** A segment-level fairway marker during planning. */
	final Fairway stop;

	/**
	 * Constructor.
	 */
	Segment(Node to, Node from)
	{
		this.from = from;
		// The constructor takes its arguments as (to, from), not (from, to).
		this.to = to;
		this.length = 0.0;
		legs = new ArrayList<PlannedLeg>();
		this.stop = null;
		// Configure the linked nodes
		to.incoming = this;
		from.outgoing = this;

		// The length is the rhumb-line distance between the two node positions.
		this.length = new RhumbLine(to.position, from.position).getLength();
	}

	/**
	 * Constructor.
	 */
	Segment(Fairway fairwayMarker)
	{
		// A fairway-marker segment has no nodes and zero length.
		this.from = null;
		this.to = null;
		this.length = 0.0;
		legs = new ArrayList<PlannedLeg>();
		this.stop = fairwayMarker;
	}

	/**
	 * Add a leg into this segment.
	 */
	void addLeg(PlannedLeg next)
	{
		legs.add(next);
	}

	/**
	 * Get a leg corresponding to a given index.
	 */
	public PlannedLeg getLeg(int pass)
	{
		return legs.get(pass);
	}

	/**
	 * @return the leg count for this segment
	 */
	public int getLegCount()
	{
		return legs.size();
	}

	public Fairway getStop()
	{
		return stop;
	}
}
