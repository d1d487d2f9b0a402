package com.seltefen.route;

import com.seltefen.util.LatLong;
import com.seltefen.util.Vec3;

/**
 * An end point of a straight segment, in geographic and in route (earth-centred) coordinates.
 */
public class Node
{
	/** The latitude longitude position */
	LatLong position;

	/** The position in route space */
	Vec3 path;

	/** The segment arriving at this node */
	Segment incoming;

	/** The segment leaving this node */
	Segment outgoing;

	Node(LatLong position, Vec3 path)
	{
		this.position = position;
		this.path = path;
	}
}
