package com.seltefen.dataplotter.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.seltefen.dataplotter.DataPlotterFragment;
import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.WeatherTestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The data plotter, opened at a position with a tide station selected, plots that station's
 * heights around now, and after a jump to a picked date, for that date.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPlotterGraphTest {

    private long start;

    private double expectedHeight(long time) {
        return 1 + 0.01 * (time - start) / 600000.0;
    }

    private DataPoint pointAt(Series series, long time) {
        for (DataPoint p : series.points)
            if (p.getX() == time)
                return p;
        return null;
    }

    @Test
    public void tideGraphShowsHeightsAroundNowAndAtPickedDate() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        DisplayUtils.resolveExternalFilesDir(app);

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
        app.getSharedPreferences("Seltefen.Navigation.DataPlotter", 0).edit()
                .putBoolean(tides + "/" + tides + "/Vlissingen", true).commit();
        Intent intent = new Intent(app, DataPlotterActivity.class)
                .putExtra("LocLat", Math.toRadians(51.44))
                .putExtra("LocLon", Math.toRadians(3.6))
                .putExtra("isMeteogram", false);
        DataPlotterActivity activity = Robolectric.buildActivity(DataPlotterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup graphParent = activity.findViewById(ResourceIds.Ids.DataPlotter_graph_parent);
        BaseGraph graph = (BaseGraph) ((ViewGroup) graphParent.getChildAt(0)).getChildAt(0);
        Series series = graph.series.get(0);
        long now = System.currentTimeMillis();
        assertTrue(series.points.get(0).getX() <= now - 11 * 3600000L);
        assertTrue(series.points.get(series.points.size() - 1).getX() >= now + 11 * 3600000L);
        for (DataPoint p : series.points)
            assertEquals(expectedHeight(p.getX()), p.getY(), 1e-3);

        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_MONTH, -3);
        DataPlotterFragment fragment = (DataPlotterFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.Ids.dataplotter_layout);
        fragment.goToDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));

        picked.set(Calendar.HOUR_OF_DAY, 18);
        picked.set(Calendar.MINUTE, 0);
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        for (long t = picked.getTimeInMillis(); t <= picked.getTimeInMillis() + 600000; t += 300000)
            assertEquals(expectedHeight(t), pointAt(series, t).getY(), 1e-3);
    }
}
