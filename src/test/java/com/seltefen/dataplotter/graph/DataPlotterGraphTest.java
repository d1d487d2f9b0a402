/*
 * Robolectric tests of the data plotter screen. openTidePlotter writes a tide file of 2880 heights
 * at 10-minute steps, starting on a whole UTC hour ten days back. It then selects that station in
 * the plotter's preferences and opens the activity at the station. Async tasks run inline and the
 * main looper is idled, so data is loaded before it returns. Heights rise linearly with time, so
 * expectedHeight gives the value at any instant and each tide test compares graph points against
 * it. The meteogram test instead writes a GRIB file with two forecast steps and checks wind speed
 * in knots.
 */
package com.seltefen.dataplotter.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.seltefen.dataplotter.DataPlotterFragment;
import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.GribReadingTest;
import com.seltefen.weather.LayerHelper;
import com.seltefen.weather.WeatherTestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The data plotter, opened at a position, plots a selected tide station's heights around now and,
 * after a jump to a picked date, for that date; and a selected forecast at that position.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPlotterGraphTest {

    /**
     * First sample time, set by openTidePlotter and read by expectedHeight.
     */
    private long start;

    private double expectedHeight(long time) {
        // Sample i lies at start + i·600000 ms with height 1 + 0.01·i. So start + 1200000 gives
        // 1.02, and start + 300000, between two samples, gives 1.005.
        return 1 + 0.01 * (time - start) / 600000.0;
    }

    private DataPoint pointAt(Series series, long time) {
        // Only an exact time match counts. With no point at that time the result is null, and the
        // calling assertion fails on it.
        for (DataPoint p : series.points)
            if (p.getX() == time)
                return p;
        return null;
    }

    /** Opens the data plotter at Vlissingen with its tide station selected, heights from ten days ago on. */
    private ActivityController<DataPlotterActivity> openTidePlotter() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Async tasks run on the calling thread, so loading finishes within setup and the looper
        // idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        DisplayUtils.resolveExternalFilesDir(app);

        // The start is cut to the hour in UTC and moved ten days back, so 20 days of 144
        // ten-minute samples reach about ten days past now.
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        first.add(Calendar.DAY_OF_MONTH, -10);
        start = first.getTimeInMillis();
        float[] heights = new float[20 * 144];
        for (int i = 0; i < heights.length; i++)
            heights[i] = 1f + 0.01f * i;
        WeatherTestFiles.tideFile(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/tides/vli.tide"),
                "Vlissingen", "VLI", 51.44, 3.6, first, 600, heights);

        String tides = app.getString(R.string.tides);
        // The preference key is tides label / tides label / station name, with the localized
        // label.
        app.getSharedPreferences("Seltefen.Navigation.DataPlotter", 0).edit()
                .putBoolean(tides + "/" + tides + "/Vlissingen", true).commit();
        Intent intent = new Intent(app, DataPlotterActivity.class)
                .putExtra("LocLat", Math.toRadians(51.44))
                .putExtra("LocLon", Math.toRadians(3.6))
                .putExtra("isMeteogram", false);
        ActivityController<DataPlotterActivity> plotter = Robolectric.buildActivity(DataPlotterActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return plotter;
    }

    private static BaseGraph firstGraph(DataPlotterActivity activity) {
        ViewGroup graphParent = activity.findViewById(ResourceIds.Ids.DataPlotter_graph_parent);
        // The graph is the first child of the first child of the graph parent; a change in that
        // layout breaks this cast.
        return (BaseGraph) ((ViewGroup) graphParent.getChildAt(0)).getChildAt(0);
    }

    private static DataPlotterFragment fragment(DataPlotterActivity activity) {
        return (DataPlotterFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.Ids.dataplotter_layout);
    }

    /** Local 18:00 three days ago, on the date the tests jump to. */
    private static Calendar pickedDate(DataPlotterFragment fragment) {
        Calendar picked = Calendar.getInstance();
        // goToDate gets the date three days back in the default time zone, with the month
        // zero-based as Calendar keeps it. The returned instant is 18:00 local time on that day.
        picked.add(Calendar.DAY_OF_MONTH, -3);
        fragment.goToDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        picked.set(Calendar.HOUR_OF_DAY, 18);
        picked.set(Calendar.MINUTE, 0);
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        return picked;
    }

    @Test
    public void tideGraphShowsHeightsAroundNowAndAtPickedDate() throws Exception {
        DataPlotterActivity activity = openTidePlotter().get();
        Series series = firstGraph(activity).series.get(0);
        long now = System.currentTimeMillis();
        // The loaded range must reach at least 11 h before and 11 h after now.
        assertTrue(series.points.get(0).getX() <= now - 11 * 3600000L);
        assertTrue(series.points.get(series.points.size() - 1).getX() >= now + 11 * 3600000L);
        for (DataPoint p : series.points)
            assertEquals(expectedHeight(p.getX()), p.getY(), 1e-3);

        Calendar picked = pickedDate(fragment(activity));
        // Checks 18:00, 18:05 and 18:10; 18:05 falls between 10-minute samples, so the point there
        // must carry the linear height.
        for (long t = picked.getTimeInMillis(); t <= picked.getTimeInMillis() + 600000; t += 300000)
            assertEquals(expectedHeight(t), pointAt(series, t).getY(), 1e-3);
    }

    /** Back on the plotter, the graph built before is dropped: a jump to a date loads data only into the new one. */
    @Test
    public void resumedPlotterUpdatesOnlyItsNewGraph() throws Exception {
        ActivityController<DataPlotterActivity> plotter = openTidePlotter();
        Series old = firstGraph(plotter.get()).series.get(0);
        // Pause and resume give a new graph. The earlier series is kept only to check that the
        // jump adds no points to it.
        plotter.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Series current = firstGraph(plotter.get()).series.get(0);
        int oldSize = old.points.size();

        Calendar picked = pickedDate(fragment(plotter.get()));
        assertEquals(expectedHeight(picked.getTimeInMillis()), pointAt(current, picked.getTimeInMillis()).getY(), 1e-3);
        assertEquals(oldSize, old.points.size());
    }

    /** Zoomed out past both ends of the heights, the graph fills both sides and keeps each time once, in order. */
    @Test
    public void zoomedOutTideGraphKeepsItsSamplesInOrder() throws Exception {
        BaseGraph graph = firstGraph(openTidePlotter().get());
        // One hour beyond the data on each side.
        long start = graph.getMinXValue() - 3600000, end = graph.getMaxXValue() + 3600000;
        graph.setViewRange(start, end - start);
        graph.setViewStart(start);

        List<DataPoint> points = graph.series.get(0).points;
        assertTrue(points.get(0).getX() <= start && points.get(points.size() - 1).getX() >= end);
        // Strictly increasing times rule out both duplicate and out-of-order points.
        for (int i = 1; i < points.size(); i++)
            assertTrue(points.get(i).getX() > points.get(i - 1).getX());
    }

    @Test
    public void meteoGraphShowsTheForecastAtThePickedPosition() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        DisplayUtils.resolveExternalFilesDir(app);
        Calendar ref = WeatherTestFiles.utc(2024, 3, 10, 6);
        // Two records per forecast step, step 0 from U0/V0 and step 3 h from U3/V3, all with the
        // same reference time.
        WeatherTestFiles.write(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/grib_ugrib.grb"),
                WeatherTestFiles.grib1(33, ref, 0, GribReadingTest.U0), WeatherTestFiles.grib1(34, ref, 0, GribReadingTest.V0),
                WeatherTestFiles.grib1(33, ref, 3, GribReadingTest.U3), WeatherTestFiles.grib1(34, ref, 3, GribReadingTest.V3));
        SharedPreferences layers = app.getSharedPreferences("Seltefen.Navigation.MeteoTides", 0);
        layers.edit().putBoolean("" + R.id.toggleButton_ugrib_wind, true).commit();
        // Turns on the wind layer and then places the overlay on a 400 x 300 map.
        WeatherTestFiles.overlayOnMap(app, layers, 400, 300);

        String item = app.getString(R.string.meteo) + "/" + LayerHelper.getSourceTitle(app.getResources(), "ugrib")
                + "/" + app.getString(R.string.windstrength);
        app.getSharedPreferences("Seltefen.Navigation.DataPlotter", 0).edit().putBoolean(item, true).commit();
        Intent intent = new Intent(app, DataPlotterActivity.class)
                .putExtra("LocLat", Math.toRadians(53.5))
                .putExtra("LocLon", Math.toRadians(4.5))
                .putExtra("isMeteogram", false);
        DataPlotterActivity activity = Robolectric.buildActivity(DataPlotterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup graphParent = activity.findViewById(ResourceIds.Ids.DataPlotter_graph_parent);
        Series series = ((BaseGraph) ((ViewGroup) graphParent.getChildAt(0)).getChildAt(0)).series.get(0);
        // One point per forecast step.
        assertEquals(2, series.points.size());
        // the four grid points around 53.5N 4.5E weigh equally; knots
        double[][] u = {GribReadingTest.U0, GribReadingTest.U3}, v = {GribReadingTest.V0, GribReadingTest.V3};
        for (int t = 0; t < 2; t++) {
            // A plain mean of four entries of each component array, the grid points around 53.5N
            // 4.5E.
            double east = (u[t][1] + u[t][2] + u[t][4] + u[t][5]) / 4, north = (v[t][1] + v[t][2] + v[t][4] + v[t][5]) / 4;
            assertEquals(ref.getTimeInMillis() + t * 3 * 3600000L, series.points.get(t).getX());
            // Speed is the hypot of the mean components times 1.94384, the m/s-to-knots factor; x
            // is the reference time plus 3 h per step.
            assertEquals(Math.hypot(east, north) * 1.94384, series.points.get(t).getY(), 0.05);
        }
    }
}
