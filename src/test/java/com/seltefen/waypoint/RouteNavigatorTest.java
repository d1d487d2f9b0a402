/*
 * Builds a four-point route through a freshly started WaypointManager and checks the bearing and
 * length each point stores for the leg into it. Navigation is then started to the third point, and
 * positions just north of, on and just south of the leg into it are passed through setGpsFix.
 * After each one, the cross-track error is read by reflection from the navigator's crossTrack
 * field.
 */
package com.seltefen.waypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seltefen.doc.values.FloatValue;
import com.seltefen.stnmea.GpsFix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RouteNavigatorTest {

    /**
     * Takes degrees and passes radians to GpsFix, with the first two values zero and the time set
     * to now.
     */
    private static GpsFix fixAt(double latDeg, double lonDeg) {
        return new GpsFix(0f, 0f, Math.toRadians(latDeg), Math.toRadians(lonDeg), System.currentTimeMillis());
    }

    private static float crossTrack(RouteNavigator navigator) throws Exception {
        // The navigator keeps the cross-track error for its arrival radius; nothing shows it.
        Field field = RouteNavigator.class.getDeclaredField("crossTrack");
        field.setAccessible(true);
        // Field.getFloat throws if the field's type cannot widen to float.
        return field.getFloat(navigator);
    }

    /**
     * Route north 0.01°, east 0.016°, south 0.01° at 52°N: each point holds the rhumb bearing and
     * length of the leg into it, and while heading for the third point the navigator measures the
     * distance off the second leg for positions north, on and south of it.
     */
    @Test
    public void threeLegRouteGivesLegsAndCrossTrack() throws Exception {
        WaypointManager manager = WaypointTestFiles.start();
        Route route = manager.createRoute();
        route.addWaypoint(Math.toRadians(52.00), Math.toRadians(5.000), "A");
        route.addWaypoint(Math.toRadians(52.01), Math.toRadians(5.000), "B");
        route.addWaypoint(Math.toRadians(52.01), Math.toRadians(5.016), "C");
        route.addWaypoint(Math.toRadians(52.00), Math.toRadians(5.016), "D");

        assertEquals(0.0, route.getWaypoint(1).getLegBearing(), 1e-4);
        assertEquals(Math.PI / 2, route.getWaypoint(2).getLegBearing(), 1e-4);
        // Taking the absolute value accepts a due-south bearing given as either PI or -PI.
        assertEquals(Math.PI, Math.abs(route.getWaypoint(3).getLegBearing()), 1e-4);
        assertEquals(1112.67, route.getWaypoint(1).getLegLength(), 0.5);
        assertEquals(1098.60, route.getWaypoint(2).getLegLength(), 0.5);
        // The last leg spans the same 0.01° of latitude as the first, so it has the same length.
        assertEquals(1112.67, route.getWaypoint(3).getLegLength(), 0.5);

        manager.setGpsFix(fixAt(52.0102, 5.008));
        manager.startNavigation(route.getWaypoint(2), System.currentTimeMillis());
        RouteNavigator navigator = manager.getNavigation();
        assertSame(route.getWaypoint(2), navigator.getCurrentPoint());

        // 52.0102°N lies 0.0002° north of the leg along 52.01°N, about 0.0002 × 111 267 m = 22.25
        // m. Its 5.008°E is halfway along the 0.016° leg, leaving about 1098.60 / 2 = 549.3 m to
        // the point.
        manager.setGpsFix(fixAt(52.0102, 5.008));
        float north = crossTrack(navigator);
        assertEquals(22.25, Math.abs(north), 0.5);
        assertEquals(549.3, navigator.getRemaining(), 1.0);
        FloatValue course = new FloatValue();
        assertTrue(navigator.fillCourse(course));
        assertEquals(Math.PI / 2, course.getValue(), 1e-3);

        manager.setGpsFix(fixAt(52.0100, 5.008));
        assertEquals(0.0, crossTrack(navigator), 0.5);

        manager.setGpsFix(fixAt(52.0098, 5.008));
        float south = crossTrack(navigator);
        // Moving the position to 0.0002° south keeps the size of the error and flips its sign.
        assertEquals(-north, south, 0.5);
        assertSame(route.getWaypoint(2), navigator.getCurrentPoint());
    }
}
