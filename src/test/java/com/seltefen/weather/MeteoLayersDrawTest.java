/*
 * Writes a ugrib wind and pressure file and a Harlingen tide file to storage, turns layers on
 * through the toggle keys in the MeteoTides preferences, builds a MeteoOverlay on a W×H map and
 * sets its time. The map is then drawn into a white bitmap. The test counts pixels of one colour
 * in a square around the screen position of a grid point or of the station. Native graphics mode
 * makes the drawing write real pixels, which the counts depend on.
 */
package com.seltefen.weather;

import static com.seltefen.weather.WeatherTestFiles.grib1;
import static com.seltefen.weather.WeatherTestFiles.utc;
import static com.seltefen.weather.WeatherTestFiles.write;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.map.view.MapView;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.util.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;

import microsoft.mappoint.TileSystem;

/**
 * With the wind, pressure and tide toggles on, the meteo overlay loads the files from storage and
 * draws wind arrows (blue), isobars (black) and the tide station (red) on the map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeteoLayersDrawTest {

    /**
     * Size of both the map view and the bitmap it is drawn into; screenPixel centres on these.
     */
    private static final int W = 400, H = 300;

    private interface ColorTest {
        boolean matches(int c);
    }

    /**
     * Scans a square of side 2 × radius around centre, clipped to the bitmap, with the upper edges
     * exclusive; radius 25 checks up to 2500 pixels.
     */
    private static int count(Bitmap b, int[] centre, int radius, ColorTest test) {
        int n = 0;
        for (int y = Math.max(0, centre[1] - radius); y < Math.min(H, centre[1] + radius); y++)
            for (int x = Math.max(0, centre[0] - radius); x < Math.min(W, centre[0] + radius); x++)
                if (test.matches(b.getPixel(x, y)))
                    n++;
        return n;
    }

    private static int[] screenPixel(MapView view, double lat, double lon) {
        int zoom = view.getZoomLevel();
        Point p = TileSystem.LatLongToPixelXY(lat, lon, zoom, null);
        // World pixel minus half the world size gives the offset from the world centre. Taking off
        // the scroll and adding half the view turns that into a view pixel, with the scroll taken
        // as the view centre's offset from the world centre.
        return new int[]{p.x - TileSystem.MapSize(zoom) / 2 - view.getScrollX() + W / 2,
                p.y - TileSystem.MapSize(zoom) / 2 - view.getScrollY() + H / 2};
    }

    /** Mounted storage and AsyncTasks run at once, as the layers load their files. */
    private static Context storage() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DisplayUtils.resolveExternalFilesDir(ctx);
        return ctx;
    }

    /** Harlingen's tide file: a steady 1.5 m from five days before until five days after the time given. */
    private static void harlingenTide(Calendar around) throws Exception {
        // Ten days of 144 heights each.
        float[] heights = new float[10 * 144];
        java.util.Arrays.fill(heights, 1.5f);
        // Cloned so that moving the start back five days leaves the caller's time unchanged.
        Calendar tideStart = (Calendar) around.clone();
        tideStart.add(Calendar.DAY_OF_MONTH, -5);
        WeatherTestFiles.tideFile(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/tides/harlingen.tide"),
                "Harlingen", "HAR", 53.18, 5.41, tideStart, 600, heights);
    }

    private static Bitmap render(MapView view) {
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // A white background limits the colour counts to what the layers draw.
        c.drawColor(Color.WHITE);
        // Shifting by minus the scroll brings the scrolled drawing onto the bitmap.
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        return b;
    }

    @Test
    public void windPressureAndTideLayersDrawForTheirFiles() throws Exception {
        Context ctx = storage();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(ByteBuffer.allocate(4));

        Calendar ref = utc(2024, 3, 10, 6);
        write(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/grib_ugrib.grb"),
                grib1(33, ref, 0, GribReadingTest.U0), grib1(34, ref, 0, GribReadingTest.V0), grib1(2, ref, 0, GribReadingTest.P0),
                grib1(33, ref, 3, GribReadingTest.U3), grib1(34, ref, 3, GribReadingTest.V3), grib1(2, ref, 3, GribReadingTest.P0));
        harlingenTide(ref);

        SharedPreferences prefs = ctx.getSharedPreferences("Seltefen.Navigation.MeteoTides", 0);
        // Toggles are keyed by their view id as a string; commit writes at once, so the overlay
        // built next reads them.
        prefs.edit().putBoolean("" + R.id.toggleButton_ugrib_wind, true)
                .putBoolean("" + R.id.toggleButton_ugrib_press, true)
                .putBoolean("" + R.id.toggleButton_nltides_levels, true)
                .putString("tideScale", "20").commit();
        MeteoOverlay overlay = WeatherTestFiles.overlayOnMap(ctx, prefs, W, H);
        MapView view = overlay.drawer.mapView;
        // 90 minutes after the first step, between the 0-hour and 3-hour records.
        overlay.setTimestamp(ref.getTimeInMillis() + 90 * 60000L, true);

        Bitmap b = render(view);

        ColorTest blue = p -> Color.blue(p) > 180 && Color.red(p) < 90 && Color.green(p) < 90;
        ColorTest black = p -> Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60;
        ColorTest red = p -> Color.red(p) > 180 && Color.green(p) < 90 && Color.blue(p) < 90;
        // Each check wants more than 10 matching pixels near the spot.
        assertTrue("wind arrow at 54N 4E", count(b, screenPixel(view, 54, 4), 25, blue) > 10);
        assertTrue("wind arrow at 53N 5E", count(b, screenPixel(view, 53, 5), 25, blue) > 10);
        assertTrue("isobars in the grid", count(b, screenPixel(view, 53.5, 4), 60, black) > 10);
        assertTrue("tide station", count(b, screenPixel(view, 53.18, 5.41), 30, red) > 10);
    }

    @Test
    public void tideBarRisesForAPositiveHeightWithTheScaleUnset() throws Exception {
        Context ctx = storage();
        // Clears the overlay kept in MeteoOverlay.instance before a new one is built.
        MeteoOverlay.instance = null;

        Calendar at = utc(2024, 3, 10, 6);
        harlingenTide(at);

        SharedPreferences prefs = ctx.getSharedPreferences("Seltefen.Navigation.MeteoTides", 0);
        // Only the tide levels toggle is on, and no tideScale is stored.
        prefs.edit().putBoolean("" + R.id.toggleButton_nltides_levels, true).commit();
        MeteoOverlay overlay = WeatherTestFiles.overlayOnMap(ctx, prefs, W, H);
        MapView view = overlay.drawer.mapView;
        overlay.setTimestamp(at.getTimeInMillis(), true);

        Bitmap b = render(view);

        ColorTest red = p -> Color.red(p) > 180 && Color.green(p) < 90 && Color.blue(p) < 90;
        int[] station = screenPixel(view, 53.18, 5.41);
        // The settings screen's default scale 25 makes the 1.5 m bar reach 20 to 40 px above the station.
        assertTrue("bar above the station", count(b, new int[]{station[0], station[1] - 20}, 8, red) > 10);
    }
}
