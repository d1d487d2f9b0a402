package com.seltefen.route;

import com.seltefen.waterway.NavigationMark;

/**
 * A holder for the timing computed for a leg on a finished route.
 */
public class LegTiming
{
	/* The start time for the leg on the route */
	private long startTime;

	/* The finish time for the leg on the route */
	private long endTime;

	/* The index of the leg within the route. */
	private int index;

	/** The route for this leg. */
	final NavigationMark route;

	/**
	 * Constructor.
	 */
	LegTiming(NavigationMark start, long departTime, long endTime, int index)
	{
		// The route comes first in the argument list but is stored last; only the route can be
		// read from outside this class.
		this.startTime = departTime;
		this.endTime = endTime;
		this.index = index;
		this.route = start;
	}
}
