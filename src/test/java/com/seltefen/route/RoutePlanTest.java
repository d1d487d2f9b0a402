/*
 * Plans routes over the test waterway network and checks which reaches, distances, times and
 * passage codes the planner records. setUp loads the network, clears WaypointManager's static
 * instance by reflection and initialises a new one whose handler keeps the payloads of message
 * 131. plan() sets vessel parameters and a region mask, places waypoints A and B at distances
 * along reaches 0 and 4, runs calcRoute and waits for message 131. The edge into waypoint 1 then
 * holds the result: its segments give the reaches taken and its legs give the structures passed
 * with their reason codes.
 */
package com.seltefen.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltefen.chart.ChartTestSupport;
import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.util.LatLong;
import com.seltefen.util.RhumbLine;
import com.seltefen.util.Vec3;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.NavigationMark;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.Regulation2;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.waterway.WaterwayNetworkTest;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.Waypoint;
import com.seltefen.waypoint.WaypointManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plans a route from a waypoint on R0 (200 m from J0) to one on R4 (300 m from J2) over the test
 * network of NetworkTestFiles: the short way is R0, R1 (with a fixed bridge 2 m high), R4; the
 * detour R2, R3 avoids R1.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanTest {

	private WaterwayNetwork network;
	private WaypointManager manager;
	/**
	 * Payloads of message 131 in arrival order; each is the route that was planned.
	 */
	private final List<Object> planned = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		network = WaterwayNetworkTest.loadTestNetwork();
		Field instance = WaypointManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 131)
					planned.add(msg.obj);
				return true;
			}
		});
		// Must run after the static instance is cleared, so initialize builds a manager bound to
		// this network and handler.
		manager = WaypointManager.initialize(RuntimeEnvironment.getApplication(), handler, network);
	}

	private Route plan(int regions, float airDraught) throws Exception {
		return plan(false, regions, airDraught);
	}

	private Route plan(boolean inland, int regions, float airDraught) throws Exception {
		// Only the inland flag and the air draught vary between calls; the other parameters stay
		// fixed.
		manager.setRouteParameters(inland, 1.7f, airDraught, 10.8f, 3.6f, false);
		manager.setWaterbodyMask(regions);
		Route route = manager.createRoute();
		addWaypoint(route, "A", network.getReach(0), 200);
		addWaypoint(route, "B", network.getReach(4), 300);
		// Cleared just before calcRoute, so the wait sees only this plan's notification.
		planned.clear();
		manager.calcRoute(route);
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !planned.isEmpty();
			}
		});
		assertSame(route, planned.get(0));
		// Rank REACHED on the second waypoint means the planner found a way to it.
		assertEquals(NodeLabel.REACHED, route.getWaypoint(1).getRouteData().getRank());
		return route;
	}

	@Test
	public void legOffTheNetworkIsPlannedStraight() throws Exception {
		manager.setRouteParameters(false, 1.7f, 3.3f, 10.8f, 3.6f, false);
		manager.setWaterbodyMask(RegionFlags.INLAND);
		Route route = manager.createRoute();
		// Positions are in radians; A and B are 0.01° of latitude apart, about 1.1 km, with no
		// fairway given.
		Waypoint a = route.addWaypoint(Math.toRadians(52.0), Math.toRadians(5.0), "A");
		Waypoint b = route.addWaypoint(Math.toRadians(52.01), Math.toRadians(5.0), "B");
		planned.clear();
		manager.calcRoute(route);
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !planned.isEmpty();
			}
		});
		NodeLabel label = b.getRouteData();
		assertEquals(NodeLabel.REACHED, label.getRank());
		double length = new RhumbLine(a.getPosition(), b.getPosition()).getLength();
		assertEquals(length, label.getBestIn().getAnchor().distance, 1.0);
		// Arrival is the creation time plus length / 3 seconds in milliseconds; for example 1112 m
		// takes about 370.7 s, or 370700 ms.
		assertEquals(route.getCreatedAt() + length / 3.0 * 1000, label.getBestIn().getAnchor().time, 1000);
		// A single segment means the leg runs straight rather than along fairways.
		assertEquals(1, label.getToEdge().getSegmentCount());
	}

	private static Waypoint addWaypoint(Route route, String name, Fairway fairway, double distance) {
		Vec3 p = new Vec3();
		// Fills p with the earth-centred point at that distance along the fairway; it is converted
		// to latitude and longitude, and the fairway and distance are also stored on the waypoint.
		fairway.pointAt(p, distance);
		LatLong position = GeodeticCalibration.ecefToLatLon(p, null);
		return route.addWaypoint(position.latitude, position.longitude, name, fairway, distance);
	}

	private static Chart edge(Route route) {
		// The edge into the second waypoint covers the whole way from the first.
		return route.getWaypoint(1).getRouteData().getToEdge();
	}

	private static String fairways(Chart edge) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < edge.getSegmentCount(); i++)
			s.append(i == 0 ? "" : ",").append(edge.getSegment(i).getStop().getRank());
		return s.toString();
	}

	private double length(int reach) {
		return network.getReach(reach).getLength();
	}

	/** Reason code stored on the leg that passes the given structure. */
	private static int passage(Chart edge, NavigationMark mark) {
		for (int i = 0; i < edge.getSegmentCount(); i++)
			for (int j = 0; j < edge.getSegment(i).getLegCount(); j++)
				if (edge.getSegment(i).getLeg(j).getRoute() == mark)
					return edge.getSegment(i).getLeg(j).getIndex();
		// −1 means no leg on the edge passes the mark.
		return -1;
	}

	@Test
	public void routeFollowsTheShortestAllowedFairwaysAndAvoidsTheLowBridge() throws Exception {
		NavigationMark bridge = network.getElement(0);

		// a vessel that fits under the 2 m bridge goes straight through R1
		Route route = plan(RegionFlags.INLAND, 1.5f);
		Chart edge = edge(route);
		assertEquals("0,1,4", fairways(edge));
		// The rest of R0 past A's 200 m, all of R1, and the first 300 m of R4.
		double shortest = (length(0) - 200) + length(1) + 300;
		assertEquals(shortest, route.getWaypoint(1).getRouteData().getBestIn().getAnchor().distance, 1.0);
		// The start waypoint sits at distance 0.
		assertEquals(0.0, route.getWaypoint(0).getRouteData().getBestIn().getAnchor().distance, 1.0);
		// Passing the bridge records reason code 0.
		assertEquals(0, passage(edge, bridge));
		// planned at the cruising speed (3 m/s, below the 5 m/s limit)
		PlannedLeg end = edge.getBestLeg();
		assertEquals(route.getCreatedAt() + shortest / 3.0 * 1000, end.getAnchor().time, 1000);

		// a 3.3 m high vessel does not fit under the bridge: the route takes the detour
		double detour = (length(0) - 200) + length(2) + length(3) + 300;
		route = plan(RegionFlags.INLAND, 3.3f);
		edge = edge(route);
		assertEquals("0,2,3,4", fairways(edge));
		assertEquals(-1, passage(edge, bridge));
		// A longer path is chosen over a blocked short one.
		assertEquals(detour, route.getWaypoint(1).getRouteData().getBestIn().getAnchor().distance, 1.0);

		// R1 lies outside the allowed regions: the detour even for a vessel that fits
		route = plan(RegionFlags.INLAND_NETHERLANDS, 1.5f);
		edge = edge(route);
		assertEquals("0,2,3,4", fairways(edge));
		// The edge keeps its start even when the path is forced onto the detour.
		assertNotNull(edge.getStart());
		assertEquals(detour, route.getWaypoint(1).getRouteData().getBestIn().getAnchor().distance, 1.0);
	}

	@Test
	public void refusingRegulationMarksTheLegsEvenWhenALaterOneAllows() throws Exception {
		// R0's section: VHF sector, shipping class 1 (refuses an inland vessel), then a permit
		network.getReach(0).getSegment(0).addItem(new Regulation2(Regulation2.RegulationType.PERMIT, 0, 0));
		// The inland flag is true here, unlike in plan(int, float).
		Segment first = edge(plan(true, RegionFlags.INLAND, 1.5f)).getSegment(0);
		assertEquals(0, first.getStop().getRank());
		int highest = -1;
		for (int j = 0; j < first.getLegCount(); j++)
			highest = Math.max(highest, first.getLeg(j).getIndex());
		// The largest reason code across the first segment's legs must be 8; the later permit does
		// not lower it.
		assertEquals(8, highest);
	}
}
