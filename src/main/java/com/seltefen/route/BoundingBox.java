package com.seltefen.route;

/**
 * Planning state at a point of the route: the cost and heading there, the planned count and the
 * speed scale used to turn the next distance into time.
 */
public class BoundingBox
{
	private float cost;

	/** The heading at this point, in radians */
	float heading;

	private float count;

	/** The speed over the water used for the next leg. */
	public float scale;

	public BoundingBox()
	{
	}

	public BoundingBox(BoundingBox other)
	{
		copyFrom(other);
	}

	public BoundingBox(float cost, float heading, float count, float scale)
	{
		set(cost, heading, count, scale);
	}

	public void set(float cost, float heading, float count, float scale)
	{
		this.cost = cost;
		this.heading = heading;
		this.count = count;
		this.scale = scale;
	}

	public void copyFrom(BoundingBox other)
	{
		set(other.cost, other.heading, other.count, other.scale);
	}
}
