package com.seltefen.route;

/**
 * Encapsulates parameter settings to the route planning algorithm.
 */
public class PlanOptions
{
	/** A flag to determining if this is an initial pass or a continued planning sequence after an edit */
	public boolean firstPass;

	/** The route scale at the start of planning */
	public float routeScale;

	/** A flag to indicate if the vehicle can do a 180-degree turn. */
	public boolean allowReverse;

	/** The mode flags of the route being planned */
	public int mode;

	/** A short leg interval on the route preview */
	public int shortInterval = 300;

	/** A long lag interval on the route preview */
	public int longInterval = 1200;

	/** The calculation step threshold */
	public int horizon = 3 * 24 * 60 * 60;

	/** The scaling on the route-planning metric */
	public float scale;

	/** The water level above NAP at which NAP-referenced clearances are taken */
	public float clearance = 0.0f;

	/**
	 * Constructor.
	 */
	PlanOptions(boolean firstPass, float routeScale, boolean allowReverse, int mode)
	{
		// firstPass receives the first-pass flag, routeScale the route scale, and mode the
		// last argument.
		this.firstPass = firstPass;
		this.routeScale = routeScale;
		this.allowReverse = allowReverse;
		this.mode = mode;
		// scale always starts at 1, whatever is passed as routeScale.
		this.scale = 1.0f;
	}
}
