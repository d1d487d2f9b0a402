package com.seltefen.route;

/**
 * A holder for a planned route contiguous set of distances and times.
 */
public class TimePoint
{
	/** The distance corresponding to the current point */
	public double distance;

	/** The time corresponding to this arrival */
	public long time;

	/**
	 * Constructor.
	 */
	TimePoint()
	{
		distance = 0.0;
		time = 0;
	}

	/**
	 * Constructor.
	 */
	TimePoint(double distance, long time)
	{
		this.distance = distance;
		this.time = time;
	}

	/**
	 * Constructor.
	 * 
	 * @param other A time point to deep copy.
	 */
	TimePoint(TimePoint other)
	{
		// Both fields are copied, so later changes to either point do not affect the other.
		distance = other.distance;
		time = other.time;
	}

	/**
	 * Set the distance and time with a single call
	 * 
	 * @param distance The distance value
	 * @param time The time value
	 */
	void set(double distance, long time)
	{
		this.distance = distance;
		this.time = time;
	};

	/**
	 * Overwrite this point with contents of another.
	 * 
	 * @param other The time point to copy
	 */
	void assign(TimePoint other)
	{
		// Candidate uses this to change its own stamp in place rather than keep the caller's
		// object.
		distance = other.distance;
		time = other.time;
	};
}
