/*
 * Checks CoordinateFormat on a latitude of 52.5° and a longitude of -4.25°, both in radians. The
 * precision argument counts the decimals of the last field, and a negative angle is printed with
 * the second hemisphere letter.
 */
package com.seltefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltefen.doc.values.DoubleValue;
import com.seltefen.util.CoordinateFormat.FormatStyle;
import com.seltefen.util.CoordinateFormat.WrapMode;

import org.junit.Test;

/** Positions as the HUD and the waypoint screens show and read them. */
public class CoordinateFormatTest {

    @Test
    public void formatsAndParsesPositions() {
        double lat = Math.toRadians(52.5);
        double lon = Math.toRadians(-4.25);
        assertEquals("52.500000\u00B0 N", CoordinateFormat.formatAngle(lat, 6, 'N', 'S', FormatStyle.AFDEG, WrapMode.AWMLIMIT90));
        assertEquals("52\u00B0 30.0000' N", CoordinateFormat.formatAngle(lat, 4, 'N', 'S', FormatStyle.AFDEGMIN, WrapMode.AWMLIMIT90));
        // -4.25° is 4° 15' 0", and it is printed with W because the angle is negative.
        assertEquals("4\u00B0 15' 00.00\" W", CoordinateFormat.formatAngle(lon, 2, 'E', 'W', FormatStyle.AFDEGMINSEC, WrapMode.AWMWRAP180));
        assertEquals("-4.250000", CoordinateFormat.formatDegrees(lon, 6, WrapMode.AWMWRAP180));

        DoubleValue parsed = new DoubleValue();
        // Parsing the degree-minute text back must give the radian value within 1e-9.
        assertTrue(CoordinateFormat.parseAngle(parsed, "52\u00B0 30.0000' N", 'N', 'S', WrapMode.AWMLIMIT90));
        assertEquals(lat, parsed.getValue(), 1e-9);
    }
}
