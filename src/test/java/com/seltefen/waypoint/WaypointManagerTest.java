package com.seltefen.waypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seltefen.waterway.RegionFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaypointManagerTest {

    /**
     * User waypoints (SQLite, with the navigation target) and routes (routes file) made in one run
     * are there after a restart.
     */
    @Test
    public void waypointsAndRoutesSurviveARestart() throws Exception {
        WaypointManager manager = WaypointTestFiles.start();
        Waypoint2 harbour = manager.createWaypoint(0.9076, 0.0873, false);
        harbour.setName("Harbour");
        harbour.setSubname("Entrance");
        manager.saveWaypoint(harbour);
        Waypoint2 target = manager.createWaypoint(0.9080, 0.0880, false);
        target.setAttached(true);
        Route route = manager.addRouteAt(0.9070, 0.0870, manager.getWaterbodyMask(), null, 0);
        route.addWaypoint(0.9072, 0.0875, "Buoy");
        route.setName("Trip");
        manager.saveRoutes();

        manager = WaypointTestFiles.start();

        Waypoint2 waypoint = manager.findWaypoint(harbour.getGuid());
        assertNotNull(waypoint);
        assertEquals("Harbour", waypoint.getName());
        assertEquals("Entrance", waypoint.getSubname());
        assertEquals(0.9076, waypoint.getLatitude(), 1e-12);
        assertEquals(0.0873, waypoint.getLongitude(), 1e-12);
        // the waypoint navigated to is the target again
        assertEquals(target.getGuid(), manager.getLastWaypoint().getGuid());
        assertTrue(manager.getLastWaypoint().isAttached());

        Route loaded = manager.findRoute(route.getUuid());
        assertNotNull(loaded);
        assertEquals("Trip", loaded.getName());
        assertEquals(route.getCreatedAt(), loaded.getCreatedAt());
        assertEquals(2, loaded.getWaypointCount());
        assertEquals(0.9070, loaded.getWaypoint(0).getPosition().latitude, 1e-12);
        assertEquals(0.0875, loaded.getWaypoint(1).getPosition().longitude, 1e-12);
        assertEquals("Buoy", loaded.getWaypoint(1).getLabel(false));
        // The second point's leg is rebuilt from the loaded positions.
        assertEquals(route.getWaypoint(1).getLegLength(), loaded.getWaypoint(1).getLegLength(), 1e-3);
    }

    /**
     * A second man-overboard press moves the MOB mark: the user group lists it once, and after a
     * restart the one stored MOB is at the second position.
     */
    @Test
    public void secondMobPressMovesTheOneMobMark() throws Exception {
        WaypointManager manager = WaypointTestFiles.start();
        Waypoint2 mob = manager.createWaypoint(0.9076, 0.0873, true);
        assertSame(mob, manager.createWaypoint(0.9080, 0.0880, true));
        assertEquals(1, manager.getUserGroup().getGeocacheCount());

        manager = WaypointTestFiles.start();

        assertEquals(1, manager.getUserGroup().getGeocacheCount());
        assertEquals(0.9080, manager.findWaypoint(mob.getGuid()).getLatitude(), 1e-12);
    }

    /** Saving the route states (here by hiding a route) keeps the region mask set before it. */
    @Test
    public void routeStateSaveKeepsTheRegionMask() throws Exception {
        WaypointManager manager = WaypointTestFiles.start();
        Route shown = manager.createRoute();
        Route hidden = manager.createRoute();
        manager.setWaterbodyMask(RegionFlags.WADDEN_SEA);
        hidden.setVisible(false);

        manager = WaypointTestFiles.start();

        assertEquals(RegionFlags.WADDEN_SEA, manager.getWaterbodyMask());
        assertTrue(manager.findRoute(shown.getUuid()).isVisible());
        assertFalse(manager.findRoute(hidden.getUuid()).isVisible());
    }
}
