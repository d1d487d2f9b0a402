package com.seltefen.route;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.Vec2f;
import com.seltefen.util.Vec3;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.waypoint.NavigationRequest;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.Waypoint;

/**
 * Task handler for running route planning in a single separate thread.
 */
public class RoutePlanTask extends AsyncTask<Void, Void, Boolean>
{
	/** A flag to determining if this is an initial pass or a continued planning sequence after an edit */
	private boolean isFirstPass;

	/** A flag indicating if the state should be used for planning on this pass. */
	private boolean hasSeedState;

	/** Starting planning state */
	private BoundingBox lastState;

	/** The time scale used to map distance to predicted time. */
	float timeScale;

	/** The planning option settings for this run. */
	PlanOptions options;

	/** A flag to indicate if the vehicle can do a 180-degree turn. */
	private boolean allowReverse;

	/** The waterway network planned on */
	private WaterwayNetwork network;

	/** The planned route */
	private final Route route;

	/** The waypoint from which planning should restart. */
	private final Waypoint seed;

	/** Information on the current request */
	private final NavigationRequest request;

	/** The path from the start of route planning up to the currently traverse section. */
	private Path2 startPoint;

	/** The active leg-planning marker */
	Leg startLeg;

	/** A handler notified when planning completes */
	private Handler handler;

	/** The final waypoint to be reached. */
	private final Waypoint endLeg;

	/** The current route graph */
	RouteGraph graph;

	/**
	 * Constructor.
	 */
	public RoutePlanTask(WaterwayNetwork network, Handler handler, Leg vessel, Route route)
	{
		// With no seed, request or end waypoint, planning covers every waypoint from the first,
		// starts at the route's creation time and uses no starting state.
		this.startLeg = vessel;
		this.lastState = new BoundingBox();
		this.isFirstPass = true;
		this.hasSeedState = false;
		this.handler = handler;
		this.graph = null;
		this.route = route;
		this.options = null;
		this.allowReverse = false;
		this.timeScale = 0.0f;
		this.network = network;
		this.endLeg = null;
		this.seed = null;
		this.request = null;
	}

	/**
	 * Constructor.
	 */
	public RoutePlanTask(WaterwayNetwork network, Handler handler, Leg vessel, Route route, Waypoint endLeg,
		Waypoint seed, NavigationRequest request)
	{
		// Whenever seed is non-null, request must be non-null too, because doInBackground then
		// reads its timestamp, position, target and bearing.
		this.startLeg = vessel;
		this.lastState = new BoundingBox();
		this.isFirstPass = true;
		this.hasSeedState = false;
		this.handler = handler;
		this.graph = null;
		this.route = route;
		this.options = null;
		this.allowReverse = false;
		this.timeScale = 0.0f;
		this.network = network;
		this.endLeg = endLeg;
		this.seed = seed;
		this.request = request;
	}

	/**
	 * Process a step in the planning process, optionally starting from the kept state.
	 * 
	 * @param seed The state to plan into
	 * @param best the current best candidate leg.
	 * @param leg The current planning leg.
	 * @param keepBest A flag indicating if the kept state is first copied into the seed.
	 * 
	 * @return The plan status.
	 */
	int planStep(BoundingBox seed, Candidate best, Projection leg, boolean keepBest)
	{
		if(keepBest)
		{
			// This overwrites whatever the caller put in seed with the state kept from the last
			// run or given by restoreState.
			seed.copyFrom(lastState);
		}
		// The boolean from planFromState becomes REACHED on success and BLOCKED on failure.
		return (planFromState(seed, best)) ? NodeLabel.REACHED : NodeLabel.BLOCKED;
	}

	private boolean planFromState(BoundingBox piece, Candidate seed)
	{
		FloatValue plannedCount = new FloatValue();
		FloatValue scale = new FloatValue();
		FloatValue heading = new FloatValue();
		// The candidate's cost, distance along and distance max go in as the seed heading, the leg
		// limit and the amount added to the start reach.
		if(!computeHeading(plannedCount, scale, heading, seed.getCost(), seed.getDistanceAlong(),
			seed.getDistanceMax(), options))
		{
			// On failure the box still holds the cost, with zero planned count and zero scale.
			piece.set(seed.getCost(), seed.getCost(), 0.0f, 0.0f);
			return false;
		}
		piece.set(seed.getCost(), heading.getValue(), plannedCount.getValue(), scale.getValue());
		return true;
	}

	/**
	 * Plan a segment based on the given segment state.
	 * 
	 * @param speed The candidate leg being planned
	 * @param piece The state at the start of the leg.
	 * @param leg The path of the leg to be computed.
	 * @param resume True if the search is resumed for partial traversal
	 * @return the status of the search after completing search of the stretch between markers.
	 */
	int planSegment(Candidate speed, BoundingBox piece, Projection leg, boolean resume)
	{
		int status = NodeLabel.REACHED;

		// Add on the legged distance along this segment
		status = planStep(piece, speed, leg, resume);
		return status;
	}

	int planWithTime(Candidate resume, BoundingBox piece, Projection leg, float interval, float nextTarget,
		float scaler, double timeScale, boolean isStart)
	{
		int status;
		// Scale the time by the planning fraction
		double timeIncrement = timeScale / ((isStart) ? this.timeScale : piece.scale);
		// The increment is taken as seconds and truncated to whole milliseconds, so 30 becomes
		// 30000 and 2.5 becomes 2500.
		long timestamp = resume.getStamp().time + (int) (timeIncrement * 1000.0);
		// Distance grows by the timeScale argument itself, not by the time increment.
		double distance = resume.getStamp().distance + timeScale;
		TimePoint plannedTime = new TimePoint(distance, timestamp);
		// The candidate's cost becomes interval, its distance along becomes nextTarget and its
		// distance max becomes zero.
		resume.update(interval, nextTarget, 0.0f, leg.path, leg.position, plannedTime);
		// isStart is passed on as the resume flag, so only a start step copies the kept state into
		// the piece first.
		status = planSegment(resume, piece, leg, isStart);
		return status;
	}

	private float distanceAlong(float scale, Vec2f apair)
	{
		// The vector is scaled on a copy, so apair is left unchanged; for a unit vector the result
		// is the absolute value of scale, e.g. 3 for (0.6, 0.8).
		Vec2f allye = new Vec2f(apair);
		allye.scale(scale);
		return GeometryUtils.length(allye);
	}

	/**
	 * Get the planning information for a segment where a smear is traversed to the next waypoint.
	 * 
	 * @param plannedCount A value that is filled in with the length along the heading.
	 * @param scale A value that is filled in with the reach, capped by the leg limit.
	 * @param heading A value that is filled in with the resulting heading.
	 * @param seedHeading The heading at the seed.
	 * @param legTurn The limit used to cap the reach.
	 * @param scaler An amount added to the start reach.
	 * @param linked The planning options.
	 * @return false if the segment cannot be reached.
	 */
	private boolean computeHeading(FloatValue plannedCount, FloatValue scale, FloatValue heading,
		float seedHeading, float legTurn, float scaler, PlanOptions linked)
	{
		scale.setValue(linked.routeScale + scaler);
		Vec2f projection = new Vec2f((float) Math.cos(seedHeading), (float) Math.sin(seedHeading));
		// The value 1e37 means no limit, and a cap applies only on the first pass when the limit
		// is below it; because projection is a unit vector the cap equals the absolute value of
		// legTurn.
		float reference = (linked.firstPass && legTurn < 1e37f) ? distanceAlong(legTurn, projection) : 1e37f;
		if(scale.getValue() > reference)
		{
			scale.setValue(reference);
		}

		Vec2f smear = Vec2f.of(projection.y, -projection.x);
		Vec2f center = new Vec2f(0.0f, 0.0f);
		// This is the perpendicular distance of center from the line along the heading.
		float offset = Math.abs(GeometryUtils.dot(center, smear));
		if(scale.getValue() < offset)
		{
			// There's a meaningful offset in heading, but it is not far enough to reach the segment
			return false;
		}

		// This is where a circle with the reach as radius meets the heading line; with reach 5,
		// offset 3 and along-distance 0 the count is 4.
		plannedCount.setValue(GeometryUtils.dot(center, projection)
			+ (float) Math.sqrt(scale.getValue() * scale.getValue() - offset * offset));

		// Counts under 0.01 are treated as too short to plan.
		if(plannedCount.getValue() < 0.01f)
		{
			return false;
		}
		Vec2f allye = new Vec2f(projection);
		allye.scale(plannedCount.getValue());
		Vec2f tang = new Vec2f(allye);
		// Because the count is positive here, atan2 gives the seed heading normalised to the range
		// -pi to pi.
		heading.setValue((scale.getValue() >= 0.01) ? (float) Math.atan2(tang.y, tang.x) : seedHeading);
		return true;
	}

	/*
	 * ======== AsyncTask overrides =======
	 */

	/*
	 * Perform the planning run in the background thread.
	 */

	@Override
	protected Boolean doInBackground(Void... pointing)
	{
		// The route stays read-only while planning runs; onPostExecute and both onCancelled
		// overloads release it.
		route.setReadOnly(true);
		Log.i("LPPlanner", "Starting planning of route: " + route.getName());

		// Initialise the planning across the route
		long start = (seed != null) ? request.timestamp : route.getCreatedAt();
		graph = new RouteGraph(start);

		/*
		 * Now connect together the leg points on the route. When a searched leg is starting at the marked ship
		 * position, put in a leg start marker at the provided location.
		 */
		options = new PlanOptions(isFirstPass, route.getScale(), allowReverse, route.getMode());
		NodeLabel label = null;
		if(seed != null)
		{
			// Create the first leg node for the route. If a steering target is given, this can be used
			// to compute a better starting point for the planned route than just the ship position.
			LatLong pin = request.position;
			if(request.target != null)
			{
				Vec3 targetPosition = new Vec3();
				request.target.pointAt(targetPosition, request.bearing);
				GeodeticCalibration.ecefToLatLon(targetPosition, pin);
			}
			// The active leg start gets index -1, with the request target as its stop and the
			// bearing as its distance.
			label = graph.addLabel("ActiveLegStart", -1, pin, request.target, request.bearing);
		}

		// Now run on through the rest of the route.
		boolean planning = (seed == null);
		NodeLabel[] allLegs = new NodeLabel[route.getWaypointCount()];
		for(int pass = 0; pass < route.getWaypointCount(); pass++)
		{
			Waypoint leg = route.getWaypoint(pass);
			allLegs[pass] = null;
			// This is an identity comparison, so seed must be the same object held by the route.
			if(leg == seed)
				planning = true;
			if(planning)
			{
				String legName = leg.getLabel(true);
				int routeIndex = leg.indexInRoute();
				Fairway stop = leg.getProfile();
				double distance = leg.getProfileParam();
				// A profile whose style bit is not in the route mode is dropped, and its distance
				// goes with it.
				if((stop != null) && ((route.getMode() & RegionFlags.regionBit(stop.getStyle())) == 0))
				{
					stop = null;
					distance = 0.0;
				}
				NodeLabel current = graph.addLabel(legName, routeIndex, leg.getPosition(), stop, distance);
				allLegs[pass] = current;

				// Add a new search edge
				if(label != null)
				{
					// Edges chain consecutive labels, so n labels give n - 1 edges, and the active
					// leg start links to the first planned waypoint.
					graph.addEdge(label, current);

				}
				label = current;
			}
		}

		/*
		 * If there are no labels to plan between, stop early.
		 */
		if(graph.getLabelCount() == 0)
		{
			// Returning here leaves every waypoint's route data and the route duration as they
			// were.
			return true;
		}

		/*
		 * Take the starting state from the request, if any.
		 */
		BoundingBox constraint = null;
		Path2 position = null;
		float scale = 0.0f;
		// Without a request there is no window, so restoreState plans with no seed state.
		if(request != null)
		{
			constraint = request.window;
			position = request.result;
			scale = request.speed;
		}

		/*
		 * Label all the edges from the start of the route. When processing the first edge, if a starting state
		 * is provided, the provided bounding box is used as the state with which the route is to start.
		 */
		try
		{
			// An IndexOutOfBoundsException stops labeling of the remaining edges, and route data
			// and duration are then left as they were.
			restoreState(options, constraint, position, scale);
		}
		catch(IndexOutOfBoundsException e)
		{
			Log.e("LPPlanner", "Planning of route: " + route.getName() + " failed.", e);
			return false;
		}

		/*
		 * Now store the planned node label with each waypoint; waypoints that were not planned get null.
		 */
		for(int pass = 0; pass < allLegs.length; pass++)
		{
			// Each waypoint gets its own label, or null if it comes before the seed.
			if(route.getWaypoint(pass) != null)
				route.getWaypoint(pass).setRouteData(allLegs[pass]);
		}
		route.setDuration(graph);

		return true;
	}

	public int getRouteMode()
	{
		// Valid only after doInBackground has set options; it returns the value given to
		// PlanOptions as mode, which is the route mode.
		return options.mode;
	}

	/*
	 * On completing the planning, send a signal to the main thread.
	 */

	@Override
	protected void onPostExecute(Boolean result)
	{
		// The route is released before the handler is told, so receivers can edit it again.
		route.setReadOnly(false);
		Log.i("LPPlanner", "Planning of route: " + route.getName() + " complete.");
		if(handler != null)
		{
			Message complete = Message.obtain();
			// Receivers tell completion apart by this what code, with the route as obj.
			complete.what = 131;
			complete.obj = route;
			handler.sendMessage(complete);
		}
	}

	/*
	 * On canceling the planning, release the route.
	 */

	@Override
	protected void onCancelled(Boolean result)
	{
		// AsyncTask skips onPostExecute after cancellation, so both cancel overloads must release
		// the route.
		route.setReadOnly(false);
	}

	@Override
	protected void onCancelled()
	{
		route.setReadOnly(false);
	}

	/*
	 * ======= Implementation support =======
	 */

	private void processEdge(TimePoint time, Chart leg, boolean retainSeed)
	{
		// Label the leg.
		NodeLabel start = leg.getFrom();
		NodeLabel stop = leg.getTo();
		// A 'from' node without a recorded edge counts as reached.
		if(start.getToEdge() == null)
		{
			start.setRank(NodeLabel.REACHED);
		}
		// This is a numeric test: UNSET, REACHED and IN_PROGRESS pass it, while BLOCKED and
		// UNREACHABLE do not. Because a failed from node leaves its to node IN_PROGRESS, labeling
		// still continues down the chain.
		if(start.getRank() <= NodeLabel.IN_PROGRESS)
		{
			// The starting point is either given or has successfully been labeled.
			int metric;
			if(leg.isForward())
			{
				metric = runPrimaryLabeling(time, leg, retainSeed);
			}
			else
			{
				metric = runSecondaryLabeling(time, leg, retainSeed);
			}

			// Post-process the results of the leg, regardless of status.
			graph.collectLegs(leg);
			// The to node gets the metric whatever it is; its best inbound leg is set only when
			// the metric is REACHED.
			stop.setRank(metric);

			// Track up the running times from this leg.
			if(start.getToEdge() == null)
			{
				// The route start has no arriving edge; its running distance and time are those
				// of this edge's first leg.
				start.setBestIn(leg.getStart());
			}
			// fromEdge is the edge leaving a node and toEdge the edge arriving at it.
			start.setFromEdge(leg);
			stop.setToEdge(leg);
			if(metric == NodeLabel.REACHED)
			{
				stop.setBestIn(leg.getBestLeg());
			}
		}
		else
		{
			// Flag the 'to' node as in progress since the 'from' one failed
			stop.setRank(NodeLabel.IN_PROGRESS);
		}
	}

	/**
	 * Performs the actual route planning walking.
	 * 
	 * @param options the planning options
	 * @param state state The bounding box describing the heading at the current point.
	 * @param position The path traversed up to the seed point
	 * @param scale The time scale at the seed point
	 */
	private void restoreState(PlanOptions options, BoundingBox state, Path2 position, float scale)
	{
		this.options = options;
		// Retain the provided starting state only if it was given here.
		hasSeedState = (state != null);
		if(hasSeedState)
		{
			this.lastState = state;
			this.startPoint = position;
			this.timeScale = scale;
		}

		// Project the relative time along the route
		TimePoint time = new TimePoint(0.0, graph.startTime.getTime());

		// Plan from the current position along the steering point
		boolean resume = hasSeedState;
		// The edge count is read once, so edges added during labeling are not processed.
		for(int pass = 0, top = graph.getEdgeCount(); pass < top; pass++)
		{
			processEdge(time, graph.getEdge(pass), resume);
			resume = false; // Only the first edge uses the seed state
		}
	}

	/**
	 * @return the labeling metric for the run on the network
	 */
	private int runPrimaryLabeling(TimePoint leg, Chart chart, boolean resume)
	{
		return Labeler.label(leg, chart, resume, this);
	}

	private int runSecondaryLabeling(TimePoint entry, Chart rear, boolean resume)
	{
		// A found route maps to REACHED, and anything else to UNREACHABLE.
		return RouteSearch.findRoute(entry, rear, this, network) ? NodeLabel.REACHED : NodeLabel.UNREACHABLE;
	}
}
