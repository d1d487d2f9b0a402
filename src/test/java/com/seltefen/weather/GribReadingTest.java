/*
 * Writes GRIB1 records to the file the ugrib source reads and GRIB2 messages to the NOAA folder.
 * It then loads them through UgribSource and NoaaForecast and compares times, grid axes, point
 * values and interpolation with what was written. The default zone is set to Pacific/Auckland for
 * each test and restored after it, so a time read in local time instead of UTC would shift the
 * expected minutes.
 */
package com.seltefen.weather;

import static com.seltefen.weather.WeatherTestFiles.grib1;
import static com.seltefen.weather.WeatherTestFiles.grib2;
import static com.seltefen.weather.WeatherTestFiles.utc;
import static com.seltefen.weather.WeatherTestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.MeteoTidesSource.DataType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * GRIB files written here are read back through the sources' own file names to the values at the
 * written UTC times and grid positions, while the device runs in a zone far from UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class GribReadingTest {

    // north row (lat 54) first, longitudes 3, 4, 5
    public static final double[] U0 = {1.5, 2.5, 3.5, -4.5, -5.5, -6.5};
    /**
     * All five arrays share U0's layout of two rows of three, with index = row × 3 + column, so
     * index 4 is 53°N 4°E.
     */
    public static final double[] V0 = {0.5, -1.0, 2.0, 3.0, -2.5, 1.0};
    public static final double[] U3 = {7.0, 8.0, 9.0, 4.0, 5.0, 6.0};
    public static final double[] V3 = {-7.0, -8.0, -9.0, -4.0, -5.0, -6.0};
    /**
     * Pressures are in pascals; the sources report them divided by 100.
     */
    public static final double[] P0 = {101320, 101250, 101100, 100980, 100900, 100850};

    private TimeZone deviceZone;

    @Before
    public void setUp() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // background loading runs in line, so the reads below do not race it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DisplayUtils.resolveExternalFilesDir(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Minutes since the epoch, the unit the sources' times arrays use, shifted by whole hours; the
     * count fits an int.
     */
    static int minutes(Calendar c, int addHours) {
        return (int) (c.getTimeInMillis() / 60000) + addHours * 60;
    }

    @Test
    public void grib1ReadsToWrittenValuesAtUtcTimesAndPositions() throws Exception {
        Calendar ref = utc(2024, 3, 10, 6);
        // Wind x, wind y and pressure at step 0, then the same three at step 3 with U3 and V3.
        write(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/grib_ugrib.grb"),
                grib1(33, ref, 0, U0), grib1(34, ref, 0, V0), grib1(2, ref, 0, P0),
                grib1(33, ref, 3, U3), grib1(34, ref, 3, V3), grib1(2, ref, 3, P0));

        UgribSource source = new UgribSource();
        source.loader = new GribReader(source, source.label);
        source.loader.parseDefaultFile();
        // Grids are prepared after the whole file is parsed, before any value is read.
        source.loader.prepareGrids();

        assertArrayEquals(new int[]{minutes(ref, 0), minutes(ref, 3)}, source.times);
        assertArrayEquals(new double[]{3, 4, 5}, source.longitudes, 1e-6);
        assertArrayEquals(new double[]{54, 53}, source.latitudes, 1e-6);
        // Index 5 is 53°N 5°E; the last argument picks the time, 1 being the 3-hour step.
        assertEquals(U3[5], source.getValueAt(DataType.WindXComp, 5, 1), 0.011);
        assertEquals(V0[1], source.getValueAt(DataType.WindYComp, 1, 0), 0.011);
        assertEquals(P0[3] / 100, source.getValueAt(DataType.Pressure, 3, 0), 0.11);

        // halfway between the four points of the east cell
        float[] u = source.interpolateValues(new GeoPoint(53.5, 4.5), DataType.WindXComp);
        // GeoPoint(53.5, 4.5) is the centre of the cell with corners 54°N 4°E, 54°N 5°E, 53°N 4°E
        // and 53°N 5°E (indexes 1, 2, 4, 5), where the expected value is the mean of the four; u
        // holds one value per time.
        assertEquals((U0[1] + U0[2] + U0[4] + U0[5]) / 4, u[0], 0.011);
        assertEquals((U3[1] + U3[2] + U3[4] + U3[5]) / 4, u[1], 0.011);
    }

    /** The record with 12 bytes of local extension after the 28 standard bytes of its product section. */
    private static byte[] withLocalExtension(byte[] record) {
        // Layout: the 8-byte indicator, then the first 28 bytes of the product section, then 12
        // zero bytes, then the rest of the record moved up by 12.
        byte[] out = new byte[record.length + 12];
        System.arraycopy(record, 0, out, 0, 8 + 28);
        System.arraycopy(record, 8 + 28, out, 8 + 28 + 12, record.length - 8 - 28);
        // Sets the low byte of the product section's 3-byte length, which is enough while that
        // length stays below 256.
        out[10] = 28 + 12;
        // Writes the new total length, high byte first, into the indicator's three length bytes,
        // so a 100-byte record becomes 112.
        out[4] = (byte) (out.length >> 16);
        out[5] = (byte) (out.length >> 8);
        out[6] = (byte) out.length;
        return out;
    }

    @Test
    public void grib1WithLocalProductExtensionReadsToWrittenValues() throws Exception {
        Calendar ref = utc(2024, 3, 10, 6);
        write(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/grib_ugrib.grb"),
                withLocalExtension(grib1(33, ref, 0, U0)), withLocalExtension(grib1(34, ref, 0, V0)));

        UgribSource source = new UgribSource();
        source.loader = new GribReader(source, source.label);
        source.loader.parseDefaultFile();
        source.loader.prepareGrids();

        assertArrayEquals(new int[]{minutes(ref, 0)}, source.times);
        assertEquals(U0[4], source.getValueAt(DataType.WindXComp, 4, 0), 0.011);
        assertEquals(V0[2], source.getValueAt(DataType.WindYComp, 2, 0), 0.011);
    }

    /**
     * Each message carries two fields (the second read through the record copy) on a grid
     * scanned south to north.
     */
    @Test
    public void grib2ReadsToWrittenValuesAtUtcTimesAndPositions() throws Exception {
        Calendar ref = utc(2024, 3, 10, 0);
        // Each pair tags one field of a message; as the asserts show, the first is read as wind x
        // and the second as wind y.
        int[][] wind = {{2, 2}, {2, 3}};
        write(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/NOAA/gfs.grb2"),
                grib2(ref, 3, wind, new double[][]{U0, V0}), grib2(ref, 6, wind, new double[][]{U3, V3}));

        NoaaForecast source = new NoaaForecast();
        source.loader = new WeatherLoader(source);
        source.loader.loadDirectory("NOAA");

        assertArrayEquals(new int[]{minutes(ref, 3), minutes(ref, 6)}, source.times);
        assertArrayEquals(new double[]{3, 4, 5}, source.longitudes, 1e-6);
        assertArrayEquals(new double[]{54, 53}, source.latitudes, 1e-6);
        for (int i = 0; i < U0.length; i++) {
            assertEquals(U0[i], source.getValueAt(DataType.WindXComp, i, 0), 0.011);
            assertEquals(V0[i], source.getValueAt(DataType.WindYComp, i, 0), 0.011);
            // Time index 1 is the 6-hour message, whose second field is V3.
            assertEquals(V3[i], source.getValueAt(DataType.WindYComp, i, 1), 0.011);
        }
        // The centre of the west cell, so the expected value is the mean of V0 at indexes 0, 1, 3
        // and 4.
        float[] v = source.interpolateValues(new GeoPoint(53.5, 3.5), DataType.WindYComp);
        assertEquals((V0[0] + V0[1] + V0[3] + V0[4]) / 4, v[0], 0.011);
    }

    @Test
    public void grib2MessageEndingWithoutEndSectionIsRead() throws Exception {
        Calendar ref = utc(2024, 3, 10, 0);
        int[][] wind = {{2, 2}, {2, 3}};
        byte[] last = grib2(ref, 6, wind, new double[][]{U3, V3});
        // Cutting the last 4 bytes removes the end section of the final message.
        write(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/NOAA/gfs.grb2"),
                grib2(ref, 3, wind, new double[][]{U0, V0}), Arrays.copyOf(last, last.length - 4));

        NoaaForecast source = new NoaaForecast();
        source.loader = new WeatherLoader(source);
        source.loader.loadDirectory("NOAA");

        // Both steps are still read, and the cut message's values are intact.
        assertArrayEquals(new int[]{minutes(ref, 3), minutes(ref, 6)}, source.times);
        assertEquals(U3[2], source.getValueAt(DataType.WindXComp, 2, 1), 0.011);
        assertEquals(V3[4], source.getValueAt(DataType.WindYComp, 4, 1), 0.011);
    }
}
