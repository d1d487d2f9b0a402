package com.seltefen.route;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.util.LatLong;
import com.seltefen.util.RhumbLine;
import com.seltefen.util.Vec3;
import com.seltefen.waterway.Footprint;

/**
 * A position on a leg in both geographic and route coordinates.
 */
public class Projection
{

	/** The path point */
	public Vec3 path;

	/** The latitude longitude coordinate */
	public LatLong position;

	/**
	 * Constructor.
	 */
	public Projection(Node point)
	{
		// The node's objects are shared, not copied, so changes through either side are visible to
		// both.
		this.position = point.position;
		this.path = point.path;
	}

	/**
	 * Constructor.
	 */
	public Projection(Node from, Node to, RhumbLine line, double distance)
	{
		this.position = new LatLong();
		DoubleValue course = new DoubleValue();
		// Only the line and the distance decide the point, and the interpolated course is
		// discarded.
		line.interpolate(position, course, null, distance);
		this.path = GeodeticCalibration.latLonToEcef(position);
	}

	/**
	 * Constructor.
	 */
	public Projection(NodeLabel start, NodeLabel finish, Footprint stop)
	{
		// The stop's position and coordinate objects are kept exactly as they are returned.
		this.position = stop.getPosition();
		this.path = stop.getCoordinate();
	}
}
