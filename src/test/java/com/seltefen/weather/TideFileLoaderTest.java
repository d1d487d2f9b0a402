package com.seltefen.weather;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.seltefen.util.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TideFileLoaderTest {

    /**
     * Heights rise 1 cm per 10-minute sample, so any time between samples has an exact
     * interpolated value.
     */
    @Test
    public void tideFileReadsStationAndHeightsAtTime() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DisplayUtils.resolveExternalFilesDir(RuntimeEnvironment.getApplication());
        Calendar start = WeatherTestFiles.utc(2024, 6, 1, 0);
        float[] heights = new float[20 * 144];
        for (int i = 0; i < heights.length; i++)
            heights[i] = 1f + 0.01f * i;
        WeatherTestFiles.tideFile(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/tides/hvh.tide"),
                "Hoek van Holland", "HvH", 51.98, 4.12, start, 600, heights);

        TideFileLoader loader = new TideFileLoader();

        TideFileLoader.TideSeries tide = null;
        for (TideFileLoader.TideSeries series : loader.tides)
            if (series.name.equals("Hoek van Holland"))
                tide = series;
        assertEquals("HvH", tide.shortName);
        assertEquals(51.98, tide.location.getLatitude(), 1e-6);
        assertEquals(4.12, tide.location.getLongitude(), 1e-6);
        assertEquals(start.getTimeInMillis(), tide.start.getTimeInMillis());

        Calendar at = (Calendar) start.clone();
        at.add(Calendar.MINUTE, 3 * 24 * 60 + 5);
        int[] trend = new int[1];
        assertEquals(1f + 0.01f * (3 * 144 + 0.5f), tide.heightAt(at, trend), 1e-3);
        assertEquals(2, trend[0]);

        // one day after the start the window reaches back before the series
        at.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(1f + 0.01f * (144 + 0.5f), tide.heightAt(at, trend), 1e-3);
    }
}
