package com.seltefen.route;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.Vec3;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A planning edge between two consecutive labels of a route. Planning fills it with segments,
 * each holding its planned legs; the legs run from the 'from' label to the 'to' label.
 */
public class Chart
{
	/** The label the edge leaves */
	private final NodeLabel from;

	/** The label the edge arrives at */
	private final NodeLabel to;

	/** The planned segments, in travel order once finish has run */
	private final ArrayList<Segment> segments;

	/** All legs of the segments in travel order, built by finish */
	private final ArrayList<PlannedLeg> legs;

	/** The first and the last planned leg */
	private PlannedLeg start, end;

	Chart(RouteGraph owner, NodeLabel from, NodeLabel to)
	{
		this.from = from;
		this.to = to;
		this.segments = new ArrayList<Segment>();
		this.legs = new ArrayList<PlannedLeg>();
		this.start = null;
		this.end = null;
	}

	public NodeLabel getFrom()
	{
		return from;
	}

	public NodeLabel getTo()
	{
		return to;
	}

	/**
	 * The network search begins at this end, with the time at which the edge is entered.
	 */
	NodeLabel getGoalEnd()
	{
		return from;
	}

	/**
	 * The network search ends at this end.
	 */
	NodeLabel getStartEnd()
	{
		return to;
	}

	/**
	 * @return true when an end lies off the network, so the edge is planned as a straight leg
	 */
	boolean isForward()
	{
		return (from.getStop() == null) || (to.getStop() == null);
	}

	/**
	 * Segments are added from the arrival end backwards; finish puts them in travel order.
	 */
	void addSegment(Segment segment)
	{
		segments.add(segment);
	}

	void finish()
	{
		Collections.reverse(segments);
		legs.clear();
		for (int i = 0; i < segments.size(); i++)
		{
			Segment s = segments.get(i);
			for (int j = 0; j < s.getLegCount(); j++)
				legs.add(s.getLeg(j));
		}
	}

	void setStart(PlannedLeg leg)
	{
		start = leg;
	}

	void setEnd(PlannedLeg leg)
	{
		end = leg;
	}

	public PlannedLeg getStart()
	{
		return start;
	}

	/**
	 * @return the leg reaching the 'to' label, null while the edge is not planned
	 */
	public PlannedLeg getBestLeg()
	{
		return end;
	}

	public int getSegmentCount()
	{
		return segments.size();
	}

	public Segment getSegment(int index)
	{
		return segments.get(index);
	}

	public boolean isEmpty()
	{
		return segments.isEmpty();
	}

	public int getPointCount()
	{
		return legs.size();
	}

	/**
	 * Writes into out the route point at the given route distance, interpolating between the legs
	 * whose distances bracket it. Distances outside the edge give its first or last point.
	 */
	void sample(Vec3 out, double distance)
	{
		int i = 0;
		while (i < legs.size() - 2 && legs.get(i + 1).getAnchor().distance < distance)
			i++;
		PlannedLeg a = legs.get(i);
		PlannedLeg b = legs.get(Math.min(i + 1, legs.size() - 1));
		double span = b.getAnchor().distance - a.getAnchor().distance;
		double t = (span > 0.0) ? (distance - a.getAnchor().distance) / span : 0.0;
		GeometryUtils.lerp(out, a.getPath(), b.getPath(), Math.max(0.0, Math.min(1.0, t)));
	}

	/**
	 * @return true, with the point in out, when the edge reaches the given route distance
	 */
	boolean reachesDistance(Vec3 out, double distance)
	{
		if (legs.isEmpty() || distance > end.getAnchor().distance)
			return false;
		sample(out, distance);
		return true;
	}

	/**
	 * Projects a position on the nearest piece of the planned legs and fills the cursor with the
	 * projected point, the legs around it and the distance and time reached there.
	 */
	public void project(Cursor2 cursor, LatLong position)
	{
		Vec3 p = GeodeticCalibration.latLonToEcef(position);
		DoubleValue f = new DoubleValue();
		int best = 0;
		double bestT = 0.0;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < legs.size() - 1; i++)
		{
			double d = GeometryUtils.distanceToSegment(legs.get(i).getPath(), legs.get(i + 1).getPath(), p, f);
			if (d < bestDistance)
			{
				bestDistance = d;
				best = i;
				bestT = f.getValue();
			}
		}
		PlannedLeg a = legs.get(best);
		PlannedLeg b = legs.get(Math.min(best + 1, legs.size() - 1));
		double distance = GeometryUtils.lerp(a.getAnchor().distance, b.getAnchor().distance, bestT);
		long time = GeometryUtils.lerp(a.getAnchor().time, b.getAnchor().time, (float) bestT);
		Vec3 q = new Vec3();
		GeometryUtils.lerp(q, a.getPath(), b.getPath(), bestT);

		cursor.edge = this;
		cursor.legStart = a;
		cursor.legEnd = b;
		cursor.leg = b;
		cursor.start.set(distance, time);
		cursor.progress.set(distance, time);
		cursor.course = a.getDirection();
		GeodeticCalibration.ecefToLatLon(q, cursor.position);
	}
}
