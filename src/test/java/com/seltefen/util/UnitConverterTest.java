package com.seltefen.util;

import static org.junit.Assert.assertEquals;

import com.seltefen.util.UnitConverter.Unit;

import org.junit.Test;

/** Imperial units convert through the metre-based factors the app shows distances, depths and speeds with. */
public class UnitConverterTest {

    @Test
    public void imperialUnitsConvertToMetricAndNautical() {
        assertEquals(0.3048, UnitConverter.convertValue(1, Unit.FOOT, Unit.M), 1e-9);
        assertEquals(1.8288, UnitConverter.convertValue(1, Unit.FATHOM, Unit.M), 1e-9);
        assertEquals(1609.344 / 1852, UnitConverter.convertValue(1, Unit.SMILE, Unit.NMILE), 1e-9);
        assertEquals(0.44704 / 0.5144444704055786, UnitConverter.convertValue(1, Unit.MPH, Unit.KNOT), 1e-6);
        assertEquals(43560, UnitConverter.convertValue(1, Unit.ACRE, Unit.FOOT2), 0.5);
        assertEquals(3.785411784, UnitConverter.convertValue(1, Unit.US_GALLON, Unit.L), 1e-6);
        // Shown distances take metres, in miles, or in feet when under a tenth of a mile.
        assertEquals("1.00mile", UnitConverter.format(1609.344, Unit.SMILE, Unit.FOOT));
        assertEquals("98ft", UnitConverter.format(30, Unit.SMILE, Unit.FOOT));
    }
}
