package com.seltefen.route;

import com.seltefen.util.LatLong;
import com.seltefen.util.Vec3;
import com.seltefen.waterway.NavigationMark;

/**
 * A leg computed in the service of planning the route.
 */
public class PlannedLeg
{
	/** The shape and state of the bounding box at the end of this leg. */
	private final BoundingBox state;

	/** The velocity assumed over this leg  */
	private final float speed;

	/** The path from the start of route planning up to the currently traverse section. */
	private final Path2 startPoint;

	/** The predicted time and distance at the end of this leg.  */
	final TimePoint anchor;

	/** The position at the end of the leg */
	private final LatLong position;

	/** The path point at the end of the leg. */
	private final Vec3 path;

	/** The section that points to this leg */
	private final Segment parent;

	/** The cost associated with the end of this leg. */
	final double cost;

	/** Timing calculations for the end point of this leg. */
	LegTiming timing;

	/** A convenience index within an original route */
	int index;

	/** The maximum distance over which this leg was searched. */
	private final float maxDistance;

	/**
	 * Constructor.
	 */
	PlannedLeg(BoundingBox state, float velocity, float distanceMax, Path2 startPoint, TimePoint predicted,
		LatLong position, Vec3 path, Segment parent, double cost, int legCount)
	{
		// state, the time point, position and path are copied, so later changes to the caller's
		// objects do not reach this leg; startPoint and parent are shared.
		this.state = new BoundingBox(state);
		this.speed = velocity;
		this.startPoint = startPoint;
		this.anchor = new TimePoint(predicted);
		this.position = new LatLong(position);
		this.path = new Vec3(path);
		this.parent = parent;
		this.cost = cost;
		this.timing = null;
		this.index = legCount;
		this.maxDistance = distanceMax;
	}

	public float getSpeed()
	{
		return speed;
	}

	public TimePoint getAnchor()
	{
		return anchor;
	}

	public LatLong getPosition()
	{
		return position;
	}

	public Vec3 getPath()
	{
		return path;
	}

	/**
	 * @return the heading planned at the end of this leg, in radians
	 */
	public float getDirection()
	{
		return state.heading;
	}

	public Segment getParent()
	{
		return parent;
	}

	public double getCost()
	{
		return cost;
	}

	public NavigationMark getRoute()
	{
		// This stays null until setTiming has run.
		return (timing != null) ? timing.route : null;
	}

	public int getIndex()
	{
		return index;
	}

	void setTiming(NavigationMark route, long start, long finish, int inRoute, int legCount)
	{
		timing = new LegTiming(route, start, finish, inRoute);
		// The index given at construction is replaced here by legCount.
		index = legCount;
	}
}
