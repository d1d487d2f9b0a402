package com.seltefen.route;

import com.seltefen.util.LatLong;
import com.seltefen.util.Vec3;

/**
 * A holder for a leg proposed in the course of planning a route.
 */
public class Candidate
{
	/**
	 * position, route and the stamp are copied; the path starts as a new empty Path2.
	 */
	Candidate(float cost, float distanceAlong, float distanceMax, Vec3 route, LatLong position,
		TimePoint stamp)
	{
		this.cost = cost;
		this.path = new Path2();
		this.position = new LatLong(position);
		this.route = new Vec3(route);
		this.stamp = new TimePoint(stamp);
		this.distanceAlong = distanceAlong;
		this.distanceMax = distanceMax;
	}

	/**
	 * Make a copy of this candidate with a modified time value. The path contents are not copied.
	 */
	Candidate(Candidate other, long newTime)
	{
		// The path is not shared but starts empty; only the stamp's time is replaced, and its
		// distance is kept.
		cost = other.cost;
		path = new Path2();
		position = new LatLong(other.position);
		route = new Vec3(other.route);
		stamp = new TimePoint(other.stamp);
		stamp.time = newTime;
		distanceAlong = other.distanceAlong;
		distanceMax = other.distanceMax;
	}

	/** The cost associated with the end of this leg */
	private float cost;

	/** The path from the start of route planning up to the currently traverse section */
	private Path2 path;

	/** The position at the end of the leg */
	private LatLong position;

	/** The path point at the end of the leg */
	private Vec3 route;

	/** The predicted time and distance at the end of this leg */
	private TimePoint stamp;

	/** The path distance accumulated with this leg */
	private float distanceAlong;

	/** The limit on distance to cover on leg */
	private float distanceMax;

	/*
	 * ====== Access methods =======
	 */

	public float getCost()
	{
		return cost;
	}

	public Path2 getPath()
	{
		return path;
	}

	public LatLong getPosition()
	{
		return position;
	}

	public Vec3 getRoute()
	{
		return route;
	}

	public TimePoint getStamp()
	{
		return stamp;
	}

	public float getDistanceAlong()
	{
		return distanceAlong;
	}

	public float getDistanceMax()
	{
		return distanceMax;
	}

	/*
	 * ========= Mutators ==========
	 */

	void update(float cost, float distanceAlong, float distanceMax, Vec3 route, LatLong position,
		TimePoint stamp)
	{
		// Values are copied into this candidate's existing objects, so no argument object is kept,
		// and the path is left unchanged.
		this.cost = cost;
		this.position.copyFrom(position);
		this.route.copyFrom(route);
		this.stamp.assign(stamp);
		this.distanceAlong = distanceAlong;
		this.distanceMax = distanceMax;
	}

	/**
	 * A version of update which also replaces the path
	 */
	void updateWithPath(float cost, float distanceAlong, float distanceMax, Vec3 route, LatLong position,
		TimePoint stamp, Path2 path)
	{
		this.cost = cost;
		// The given path is stored by reference, not copied.
		this.path = path; // Keep track of the parent...
		this.position.copyFrom(position);
		this.route.copyFrom(route);
		this.stamp.assign(stamp);
		this.distanceAlong = distanceAlong;
		this.distanceMax = distanceMax;
	}

	void copyFrom(Candidate other)
	{
		cost = other.cost;
		// The path is shared with other, while position, route and the stamp are copied by value.
		path = other.path; // Keep track of the parent...
		position.copyFrom(other.position);
		route.copyFrom(other.route);
		stamp.assign(other.stamp);
		distanceAlong = other.distanceAlong;
		distanceMax = other.distanceMax;
	}
}
