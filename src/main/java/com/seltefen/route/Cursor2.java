package com.seltefen.route;

import com.seltefen.util.LatLong;

/**
 * Navigation state on a planned edge: where a position projects onto the edge, the legs before
 * and after that point, and the distance and time reached there.
 */
public class Cursor2
{
	/** The edge the position was projected on */
	public Chart edge;

	/** Distance and time at the projected point; sampling ahead starts here */
	public TimePoint start = new TimePoint();

	/** Distance and time reached at the projected point */
	public TimePoint progress = new TimePoint();

	/** The course of the leg at the projected point, in radians */
	public float course;

	/** The projected point */
	public LatLong position = new LatLong();

	/** The leg being travelled, null when nothing is projected */
	public PlannedLeg leg;

	/** The planned legs before and after the projected point */
	public PlannedLeg legStart, legEnd;

	public void reset()
	{
		edge = null;
		start.set(0.0, 0);
		progress.set(0.0, 0);
		course = 0.0f;
		leg = null;
		legStart = null;
		legEnd = null;
	}
}
