package com.seltefen.route;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.util.LatLong;
import com.seltefen.util.Vec3;
import com.seltefen.waterway.Fairway;

/**
 * The labeling status for a line point node.
 */
public class NodeLabel
{
	/** Flag to mark a label that has not been explored. */
	public static int UNSET = -1;

	/** Flag to mark a label that has been explored but has not been reached yet. */
	public static int IN_PROGRESS = 1;

	/** Flag to mark a label that has been explored and reached. */
	public static int REACHED = 0;

	/** Flag to mark a label that has been explored but cannot be reached. */
	public static int UNREACHABLE = 4;

	/** Flag to mark a label that has been explored explicitly blocked. */
	public static int BLOCKED = 3;

	/** The index of the waypoint in the route; -1 for the active leg start */
	int depth;

	/** A label identifier. */
	String name;

	/** The labeling status of this node */
	int rank;

	/** The edge leaving this node */
	Chart fromEdge;

	/** The edge arriving at this node */
	Chart toEdge;

	/** The leg path arriving at this node */
	PlannedLeg bestIn;

	/** The leg path departing from this node */
	PlannedLeg bestOut;

	/** The position of the node in geographic coordinates */
	LatLong position;

	/** The position of the node in route space. */
	Vec3 path;

	/** An optional stop location, typically at the end of a traffic partition */
	final Fairway stop;

	/** A distance along the zone boundary at which this stop is reached. */
	double distance;

	/**
	 * Constructor.
	 */
	NodeLabel(String name, int depth, LatLong position, Fairway stop, double distance)
	{
		this.depth = depth;
		this.fromEdge = null;
		this.toEdge = null;
		this.name = name;
		this.bestIn = null;
		this.bestOut = null;
		// The position is copied, and the route-space path is worked out from that copy once, here
		// in the constructor.
		this.position = new LatLong(position);
		this.path = GeodeticCalibration.latLonToEcef(this.position);
		// Labels start as UNSET. processEdge treats any rank up to IN_PROGRESS as usable, so
		// UNSET, REACHED and IN_PROGRESS must stay numerically below BLOCKED and UNREACHABLE.
		this.rank = UNSET;
		this.stop = stop;
		this.distance = distance;
	}

	/*
	 * ======== Access methods ===========
	 */

	public Chart getFromEdge()
	{
		return fromEdge;
	}

	public Chart getToEdge()
	{
		return toEdge;
	}

	public PlannedLeg getBestIn()
	{
		return bestIn;
	}

	public int getRank()
	{
		return rank;
	}

	public Fairway getStop()
	{
		return stop;
	}

	public double getDistance()
	{
		return distance;
	}

	/**
	 * Set the edge leaving this node.
	 */
	public void setFromEdge(Chart inbound)
	{
		fromEdge = inbound;
	}

	/**
	 * Set the edge arriving at this node.
	 */
	public void setToEdge(Chart outgoing)
	{
		toEdge = outgoing;
	}

	public void setRank(int level)
	{
		rank = level;
	}

	public void setBestIn(PlannedLeg inbound)
	{
		bestIn = inbound;
	}

	public void setBestOut(PlannedLeg outgoing)
	{
		bestOut = outgoing;
	}
}
