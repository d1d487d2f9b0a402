package com.seltefen.route;

import com.seltefen.util.RhumbLine;

/**
 * Plans an edge that is not on the network as a straight (rhumb line) leg, in steps of the
 * short interval of the planning options.
 */
class Labeler
{
	/**
	 * @param time the distance and time at the start of the edge; receives those at its end
	 * @return REACHED, or BLOCKED when a step cannot be planned
	 */
	static int label(TimePoint time, Chart edge, boolean resume, RoutePlanTask context)
	{
		NodeLabel from = edge.getFrom();
		NodeLabel to = edge.getTo();
		Node start = new Node(from.position, from.path);
		Node finish = new Node(to.position, to.path);
		Segment segment = new Segment(finish, start);
		RhumbLine line = new RhumbLine(from.position, to.position);
		float heading = (float) line.getBearing();

		// A straight leg has no speed limit (1e37) and no current.
		Candidate candidate = new Candidate(heading, 1e37f, 0.0f, from.path, from.position, time);
		BoundingBox bounds = new BoundingBox();
		if (context.planSegment(candidate, bounds, new Projection(start), resume) != NodeLabel.REACHED)
		{
			return NodeLabel.BLOCKED;
		}
		PlannedLeg first = addLeg(segment, candidate, bounds, 0.0);
		PlannedLeg last = first;

		int steps = Math.max(1, (int) Math.ceil(segment.length / context.options.shortInterval));
		double step = segment.length / steps;
		for (int i = 1; i <= steps; i++)
		{
			double fraction = (double) i / steps;
			Projection p = new Projection(start, finish, line, fraction);
			if (context.planWithTime(candidate, bounds, p, heading, 1e37f, 0.0f, step, false) != NodeLabel.REACHED)
			{
				return NodeLabel.BLOCKED;
			}
			last = addLeg(segment, candidate, bounds, fraction * segment.length);
		}

		edge.addSegment(segment);
		edge.finish();
		edge.setStart(first);
		edge.setEnd(last);
		time.assign(last.getAnchor());
		return NodeLabel.REACHED;
	}

	private static PlannedLeg addLeg(Segment segment, Candidate candidate, BoundingBox bounds, double offset)
	{
		PlannedLeg leg = new PlannedLeg(bounds, candidate.getCost(), candidate.getDistanceAlong(), candidate.getPath(),
			candidate.getStamp(), candidate.getPosition(), candidate.getRoute(), segment, offset, -1);
		segment.addLeg(leg);
		return leg;
	}
}
