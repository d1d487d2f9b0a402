package com.seltefen.util;

import static org.junit.Assert.assertEquals;

import com.seltefen.doc.values.DoubleValue;

import org.junit.Test;

/** Route legs: a rhumb line keeps one bearing on the Mercator chart. */
public class RhumbLineTest {

    @Test
    public void fortyFiveDegreeLegAt52North() {
        // On a 45 degree rhumb line the longitude change equals the change of isometric latitude:
        // 0.16219529 degrees from 52.0 to 52.1 N.
        LatLong start = new LatLong(Math.toRadians(52.0), Math.toRadians(5.0));
        LatLong end = new LatLong(Math.toRadians(52.1), Math.toRadians(5.0 + 0.16219529475));
        RhumbLine leg = new RhumbLine(start, end);

        assertEquals(45.0, Math.toDegrees(leg.getBearing()), 1e-6);
        assertEquals(15735.7, leg.getLength(), 0.5);

        LatLong point = new LatLong();
        DoubleValue distance = new DoubleValue();
        leg.interpolate(point, distance, null, 1.0);
        assertEquals(52.1, Math.toDegrees(point.latitude), 1e-7);
        assertEquals(5.16219529475, Math.toDegrees(point.longitude), 1e-7);
        assertEquals(leg.getLength(), distance.getValue(), 1e-9);
    }

    @Test
    public void southWestLegAcrossTheDateLine() {
        LatLong start = new LatLong(Math.toRadians(-10.0), Math.toRadians(179.9));
        LatLong end = new LatLong(Math.toRadians(-10.1), Math.toRadians(-179.9));
        RhumbLine leg = new RhumbLine(start, end);
        // East across the date line and south: bearing between 90 and 180 degrees.
        double bearing = Math.toDegrees(leg.getBearing());
        assertEquals(true, bearing > 90 && bearing < 180);
        assertEquals(true, leg.getLength() > 0);
    }
}
