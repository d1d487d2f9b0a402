/*
 * Builds a scrollable column of time graphs for one position: a time bar on top, then one line
 * graph per selected tide station or weather parameter, over a window from twelve hours before to
 * twelve hours after the current minute. onCreateView fixes that window, adds the time bar and
 * takes the host activity's tide data. onResume then drops every graph but the first and starts a
 * background task that builds each graph, queues its container in pendingViews and publishes
 * progress so the UI thread can append it. All graphs share the graphs list, so a cursor move or a
 * new view start is applied to every graph before any of them redraws. GraphPanner extends a tide
 * graph's samples when its view is panned past the loaded data.
 */
package com.seltefen.dataplotter;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.seltefen.dataplotter.graph.BaseGraph;
import com.seltefen.dataplotter.graph.DotSeries;
import com.seltefen.dataplotter.graph.LineSeries;
import com.seltefen.dataplotter.graph.Series;
import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity;
import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity.SelectionNode;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.StringIds;
import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.IsolineOverlay;
import com.seltefen.weather.LayerGridPoints;
import com.seltefen.weather.LayerHelper;
import com.seltefen.weather.LayerHelper.DataSource;
import com.seltefen.weather.MeteoTidesSource;
import com.seltefen.weather.PrecipitationLayer;
import com.seltefen.weather.TemperatureLayer;
import com.seltefen.weather.TideFileLoader;
import com.seltefen.weather.WindArrowLayer;
import com.seltefen.weather.WindSpeedLayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host must be a DataPlotterActivity, because onCreateView casts getActivity() to it and reads
 * its stations.
 */
public class DataPlotterFragment extends Fragment
{
    private DataPlotterActivity activity;
    private LinearLayout graphParent;
    private ScrollView scrollView;
    /**
     * The first entry is the time-bar graph from setupTimeBar, which onResume keeps while trimming
     * the rest. A copy-on-write list lets the background task append graphs while UI-thread loops
     * in setCursorTime and setViewStart iterate over a snapshot without a concurrent-modification
     * error.
     */
    List<BaseGraph> graphs = new CopyOnWriteArrayList<BaseGraph>();
    private int stepScale = 1;
    /**
     * Taken from the host activity in onCreateView. addTideGraph finds a station in its tides list
     * by name, and buildTideSeries reads samples from that list by index.
     */
    TideFileLoader tideData = null;

    public final int minutesPerHour = 60;
    /**
     * Set to 5 by buildTideSeries. GraphPanner uses it to start a forward fetch one step past the
     * last sample, so it reads 0 until a tide series has been built.
     */
    private int stepMinutes;
    /**
     * Read from the LocLat and LocLon intent extras on each resume. A NaN latitude makes
     * addMeteoGraph mark its graph as having no data.
     */
    private double latitude;
    private double longitude;
    /**
     * Minutes since the epoch. The window is set only in onCreateView, so every later resume
     * rebuilds the graphs over that same window.
     */
    private int startTimeMinutes;
    private int endTimeMinutes;
    private SharedPreferences prefs;
    /**
     * Containers made on the background thread wait here until updateViews adds them to
     * graphParent on the UI thread. Every access to the list is synchronized on the list itself.
     */
    private ArrayList<View> pendingViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DisplayUtils.printCallerName();
        View view = inflater.inflate(LayoutResources.fragment_dataplotter, container, false);
        graphParent = ((LinearLayout)view.findViewById(Ids.DataPlotter_graph_parent));
        FrameLayout frameLayout = ((FrameLayout)view.findViewById(Ids.DataPlotter_frameLayout));
        scrollView = (ScrollView)view.findViewById(Ids.DataPlotter_scrollView);

        // visible range: twelve hours before and after now, in minutes
        long now = System.currentTimeMillis() / 60000;
        int lookback = 12 * 60;
        // For example, with now = 1,000,000 the window runs from minute 999,280 to minute
        // 1,000,720.
        startTimeMinutes = (int) (now - lookback);
        endTimeMinutes = (int) (startTimeMinutes + 2 * lookback);

        // Must follow the window calculation, because setupTimeBar gives the time graph its view
        // range from startTimeMinutes and endTimeMinutes.
        setupTimeBar(view);
        prefs = getActivity().getSharedPreferences("Seltefen.Navigation.DataPlotter", 0);
        activity = (DataPlotterActivity)getActivity();
        tideData = activity.stations;

        return view;
    }

    private void setupTimeBar(View view) {
        DisplayUtils.printCallerName();
        LinearLayout timeBar = (LinearLayout) view.findViewById(Ids.DataPlotter_timeBar);
        LinearLayout lltimeBar = new LinearLayout(getActivity());
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        lltimeBar.setLayoutParams(lparams);
        timeBar.addView(lltimeBar);
        // No series is added to this graph. It sits in the time bar and gets the same cursor and
        // view-start updates as the data graphs through graphs.
        final BaseGraph timeGraph = new DotSeries(getActivity(), this);
        graphs.add(timeGraph);
        timeGraph.resetXRange(Long.MAX_VALUE, Long.MIN_VALUE);
        Series series = new Series();
        // The second argument is a span, not an end time: the 1440-minute window gives a start of
        // startTimeMinutes × 60,000 ms and a span of 86,400,000 ms.
        timeGraph.setViewRange(startTimeMinutes * 1000L * 60L, (endTimeMinutes - startTimeMinutes) * 1000L * 60L);
        timeGraph.setScalable(true);
        lltimeBar.addView(timeGraph);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        System.out.println("DPFragment.onResume()");
        DisplayUtils.printCallerName();

        // Bundle.getDouble returns 0.0 for an absent key, not NaN, so addMeteoGraph takes its
        // no-data path only when the extra is explicitly NaN.
        latitude = this.getActivity().getIntent().getExtras().getDouble("LocLat");
        longitude = this.getActivity().getIntent().getExtras().getDouble("LocLon");

        // Every resume clears the column and rebuilds each selected graph from scratch. Only the
        // time-bar graph stays in graphs.
        graphParent.removeAllViews();
        // Relies on setupTimeBar having run first, so graphs already holds the time graph at index
        // 0.
        graphs.subList(1, graphs.size()).clear();
        graphParent.invalidate();

        // doInBackground runs on a worker thread. Each publishProgress call there leads to
        // onProgressUpdate on the UI thread, where the queued containers are attached.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                return runTasks(params);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                updateViews(values);
            }

            protected Void runTasks(Void... params)
            {
                // In this mode the checkbox state stored in the DataPlotter preferences is loaded
                // into the tidesRoot and meteoRoot trees before they are walked.
                if (!activity.isMeteogram)
                {
                    DataPlotterActivity.loadSelections(prefs, DataPlotterActivity.tidesRoot);
                    // Only the first child of tidesRoot is scanned. The labels of its checked
                    // children must equal a station name for addTideGraph to build a graph.
                    SelectionNode tidesGroup = DataPlotterActivity.tidesRoot.children.get(0);
                    for (int i = 0; i < tidesGroup.children.size(); i++)
                    {
                        if (tidesGroup.children.get(i).checked)
                        {
                            String tideLabel = tidesGroup.children.get(i).label;
                            addTideGraph(startTimeMinutes, endTimeMinutes, tideLabel);
                            // Progress is published after each graph, so the column grows as
                            // graphs are built instead of all at once at the end.
                            publishProgress((Void) null);
                        }
                    }
                    try {
                        SelectionNode root = DataPlotterActivity.meteoRoot;
                        DataPlotterActivity.loadSelections(prefs, root);

                        for (int i = 0; i < root.children.size(); i++) {
                            for (int j = 0; j < root.children.get(i).children.size(); j++) {
                                // isAdded() is checked for each item so that no further graphs are
                                // built once the fragment is detached, because labelToResId and
                                // addMeteoGraph call getResources() and getActivity().
                                if (root.children.get(i).children.get(j).checked && isAdded()) {
                                    String title = root.children.get(i).children.get(j).label;
                                    // The source comes from the group and item positions, and the
                                    // parameter comes from the item label. The title then gets the
                                    // group label as a prefix, giving "<group> - <item>".
                                    DataSource source = resolveSource(i, j);
                                    int resId = labelToResId(title);
                                    title = root.children.get(i).label + " - " + title;
                                    addMeteoGraph(startTimeMinutes, endTimeMinutes, source, resId, title);
                                    publishProgress((Void) null);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        Log.e("Dorrit", e.getMessage());
                    }
                }
                else {
                    // Meteogram mode reads a second preferences file. In it each layer toggle is
                    // stored under its id as a string and counts as off when absent.
                    SharedPreferences prefs = getActivity().getSharedPreferences("Seltefen.Navigation.MeteoTides", 0);
                    for (int i : LayerHelper.toggleButtonIds) {
                        if (prefs.getBoolean(String.valueOf(i), false)) {
                            System.out.println("add plots for layer: " + i + " " + LayerHelper.getHandlerClassName("" + i));
                            DataSource source = LayerHelper.getSourceForToggleId(i);
                            // One layer can yield several parameters, for example strength and
                            // direction for wind, and each parameter becomes its own graph.
                            int[] resourceIds = resourcesForLayerClass(LayerHelper.getHandlerClassName("" + i));
                            for (int resId : resourceIds) {
                                String title = LayerHelper.getSourceTitle(getResources(), source.name()) + " - " + getResources().getString(resId);
                                addMeteoGraph(startTimeMinutes, endTimeMinutes, source, resId, title);
                                publishProgress((Void) null);
                            }
                        }
                    }
                }
                return null;
            }

            // Runs on the UI thread. Several graphs may have been queued before this update runs,
            // so it drains the whole queue under the lock and not just one entry.
            protected void updateViews(Void... values) {
                super.onProgressUpdate(values);
                synchronized (pendingViews) {
                    for (View v : pendingViews) {
                        graphParent.addView(v);
                    }
                    pendingViews.clear();
                }
                graphParent.invalidate();
            }
        };

        // Runs on the shared thread pool rather than the default serial executor, so the waits in
        // buildMeteoSeries do not hold up other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    // maps a group/item position of the meteo selection tree to its data source
    private DataSource resolveSource(int i, int j) {
        // Groups 0 to 3 map to one source whatever the item. Group 4 pairs its items, so j = 3
        // gives bsh_gbi. Group 5, and group 4 items past 7, fall through to the second switch,
        // where j 0–1 gives bsh_exp_gb and j 2–3 gives bsh_exp_wb. Any other position gives null.
        switch (i) {
            case 0:
                return DataSource.ugrib;
            case 1:
                return DataSource.noaa;
            case 2:
                return DataSource.yrno_ne;
            case 3:
                return DataSource.yrno_ce;
            case 4:
                switch (j) {
                    case 0:
                    case 1:
                        return DataSource.bsh_bs;
                    case 2:
                    case 3:
                        return DataSource.bsh_gbi;
                    case 4:
                    case 5:
                        return DataSource.bsh_ns;
                    case 6:
                    case 7:
                        return DataSource.bsh_gba;
                    default:
                        break;
                }
                break;
            case 5:
                break;
            default:
                return null;
        }
        switch (j) {
            case 0:
            case 1:
                return DataSource.bsh_exp_gb;
            case 2:
            case 3:
                return DataSource.bsh_exp_wb;
        }
        return null;
    }

    /**
     * Matches a tree label against localized strings, so it depends on the current locale. Current
     * labels match only in the form "<sea area> - <current parameter>". A result of 0 matches none
     * of the branches in dataFromValues, so that graph gets no series.
     */
    private int labelToResId(String label)
    {
        if (label.equals(getResources().getString(StringIds.windstrength)))
            return StringIds.windstrength;
        if (label.equals(getResources().getString(StringIds.wind_direction)))
            return StringIds.wind_direction;
        if (label.equals(getResources().getString(StringIds.pressure)))
            return StringIds.pressure;
        if (label.equals(getResources().getString(StringIds.precipitation)))
            return StringIds.precipitation;
        if (label.equals(getResources().getString(StringIds.temperature)))
            return StringIds.temperature;
        if (label.equals(getResources().getString(StringIds.baltic_sea) + " - " + getResources().getString(StringIds.current_strength))) {
            return StringIds.current_strength;
        }
        if (label.equals(getResources().getString(StringIds.baltic_sea) + " - " + getResources().getString(StringIds.current_direction))) {
            return StringIds.current_direction;
        }
        if (label.equals(getResources().getString(StringIds.german_bight) + " - " + getResources().getString(StringIds.current_strength))) {
            return StringIds.current_strength;
        }
        if (label.equals(getResources().getString(StringIds.german_bight) + " - " + getResources().getString(StringIds.current_direction))) {
            return StringIds.current_direction;
        }
        if (label.equals(getResources().getString(StringIds.north_sea) + " - " + getResources().getString(StringIds.current_strength))) {
            return StringIds.current_strength;
        }
        if (label.equals(getResources().getString(StringIds.north_sea) + " - " + getResources().getString(StringIds.current_direction))) {
            return StringIds.current_direction;
        }
        if (label.equals(getResources().getString(StringIds.german_baltic) + " - " + getResources().getString(StringIds.current_strength))) {
            return StringIds.current_strength;
        }
        if (label.equals(getResources().getString(StringIds.german_baltic) + " - " + getResources().getString(StringIds.current_direction))) {
            return StringIds.current_direction;
        }
        return 0;
    }

    /**
     * Maps the handler class name of a map layer to the parameters to plot. An unknown class gives
     * an empty array, so that layer produces no graphs.
     */
    private int[] resourcesForLayerClass(String className) {
        if (className.equals(WindArrowLayer.class.getName())) {
            return new int[]{ResourceIds.StringIds.windstrength, ResourceIds.StringIds.wind_direction};
        }
        if (className.equals(WindSpeedLayer.class.getName())) {
            return new int[]{ResourceIds.StringIds.windstrength, ResourceIds.StringIds.wind_direction};
        }
        if (className.equals(IsolineOverlay.class.getName())) {
            return new int[]{ResourceIds.StringIds.pressure};
        }
        if (className.equals(PrecipitationLayer.class.getName())) {
            return new int[]{ResourceIds.StringIds.precipitation};
        }
        if (className.equals(TemperatureLayer.class.getName())) {
            return new int[]{ResourceIds.StringIds.temperature};
        }
        if (className.equals(LayerGridPoints.class.getName())) {
            return new int[]{ResourceIds.StringIds.current_strength, ResourceIds.StringIds.current_direction};
        }
        return new int[0];
    }

    /**
     * Builds the graph for the station whose name equals title and fills it with 5-minute samples
     * over the window. The graph also gets a GraphPanner so that panning can load more samples.
     */
    protected void addTideGraph(int startMinutes, int endMinutes, String title)
    {
        DisplayUtils.printCallerName();
        final LinearLayout layout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        layout.setLayoutParams(lparams);
        // The container is queued before the station lookup, so it is added to the column even
        // when the lookup returns early.
        synchronized (pendingViews) {
            pendingViews.add(layout);
        }

        // Read before the add, so the index equals the graph's position in graphs. When only the
        // time bar is present, the first tide graph gets index 1.
        final int index = graphs.size();

        int id;
        // Linear search by exact name. When it ends with id equal to the list size, no station
        // matched.
        for (id = 0; id < tideData.tides.size(); id++) {
            if (tideData.tides.get(id).name.equals(title))
                break;
        }
        if (id == tideData.tides.size())
            return;

        String name = tideData.tides.get(id).name;
        // The format string gets the station's short name, and the full name is appended after it.
        title = String.format(getResources().getString(StringIds.dataplotter_tides_title), tideData.tides.get(id).shortName);
        title += " " + name;

        final BaseGraph graph = new LineSeries(getActivity(), title, index, this, new GraphPanner());
        graphs.add(graph);
        graph.resetXRange(Long.MAX_VALUE, Long.MIN_VALUE);
        // The station index is stored on the graph so that GraphPanner can later build more
        // samples for the same station.
        graph.seriesIndex = id;
        Series series = new Series();
        graph.setViewRange(startMinutes * 1000L * 60L, (endMinutes - startMinutes) * 1000L * 60L);
        graph.setScalable(true);
        // The attach is posted to the UI thread and may run after the series below has been added.
        attachOnUiThread(layout, graph);
        // Integer division of the window length by the graph width: 1440 minutes over a 720-pixel
        // graph gives 2.
        int msecondsPerPixel = (int) (endMinutes - startMinutes) / graph.getGraphWidth();
        series.setData(buildTideSeries(graph.seriesIndex, startMinutes, endMinutes, msecondsPerPixel));
        graph.addSeries(getActivity(), series);
    }

    /**
     * Graph views may only be changed on the UI thread, so the attach is posted there. The layout
     * itself reaches graphParent separately, through pendingViews and updateViews.
     */
    private void attachOnUiThread(final LinearLayout layout, final BaseGraph graph) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.addView(graph);
            }
        });
    }

    /**
     * Samples every 5 minutes from minMinute rounded down to a multiple of 5, up to but not
     * including maxMinute. For example, 1003 to 1015 gives samples at minutes 1000, 1005 and 1010.
     * The x values are stored in milliseconds, and stepMinutes is set as a side effect.
     */
    private TimeSeries buildTideSeries(int seriesId, int minMinute, int maxMinute, int msecondsPerPixel) {
        DisplayUtils.printCallerName();
        TimeSeries series = new TimeSeries();
        TideFileLoader.TideSeries data = tideData.tides.get(seriesId);
        stepMinutes = 5;
        int minute = minMinute - minMinute % stepMinutes;
        while (minute < maxMinute) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(minute * 1000L * 60L);
            series.add(1000 * 60L * minute, data.heightAt(calendar, null));
            minute += stepMinutes;
        }
        return series;
    }

    /**
     * Unlike a tide graph, this graph gets no GraphPanner, so its data stays as built here.
     */
    protected void addMeteoGraph(int startMinutes, int endMinutes, DataSource source, int resId, String title) {
        Log.d("dorrit", "addMeteoGraph " + title + " " + source.toString());
        final LinearLayout layout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        layout.setLayoutParams(lparams);
        synchronized (pendingViews) {
            pendingViews.add(layout);
        }

        final int index = graphs.size();

        final BaseGraph graph = new LineSeries(getActivity(), title, index, this, null);
        graphs.add(graph);
        attachOnUiThread(layout, graph);
        graph.resetXRange(Long.MAX_VALUE, Long.MIN_VALUE);
        Series series = new Series();
        graph.setViewRange(startMinutes * 1000L * 60L, (endMinutes - startMinutes) * 1000L * 60L);
        graph.setScalable(true);
        int msecondsPerPixel = (int) (endMinutes - startMinutes) / graph.getGraphWidth();
        // When the series comes back null, the graph keeps no series but noData stays false. Only
        // a NaN latitude sets the flag.
        if (!Double.isNaN(latitude)) {
            TimeSeries meteoTimeSeries = buildMeteoSeries(source, resId, startMinutes, endMinutes, msecondsPerPixel);
            if (meteoTimeSeries != null) {
                series.setData(meteoTimeSeries);
                graph.addSeries(getActivity(), series);
            }
        }
        else {
            graph.noData = true;
        }
    }

    /**
     * Needs MeteoOverlay.instance. The source is created by name and then bound to the overlay,
     * and the bound source is polled every 100 ms until its loaded flag is set. Each value is then
     * paired with the time at the same index.
     */
    private TimeSeries buildMeteoSeries (DataSource source, int resId, int minMinute, int maxMinute, int msecondsPerPixel) {
        DisplayUtils.printCallerName();
        if (MeteoOverlay.instance == null)
            return null;

        MeteoTidesSource dataSource = LayerHelper.createSource(source.name());
        if (dataSource == null)
            return null;
        dataSource = dataSource.createSource(MeteoOverlay.instance);
        // wait at most two minutes for the source to finish loading
        long now = System.currentTimeMillis();
        while (!dataSource.loaded && System.currentTimeMillis() < now + 2 * 60 * 1000L) {
            try {
                // An interrupt is only printed and the loop keeps going, so it does not end the
                // wait early.
                Thread.sleep(100, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Covers both a timeout, where loaded is still false, and a source that loaded with no
        // time axis.
        if (dataSource.times == null || !dataSource.loaded) {
            return null;
        }
        Log.d("dorrit", "source: " + dataSource.dataSource.toString());
        // latitude and longitude are held in radians; converted to degrees here
        float[] vals = dataFromValues(dataSource, resId, new org.osmdroid.util.GeoPoint(latitude / 0.017453292519943295, longitude / 0.017453292519943295));
        if (vals == null)
            return null;

        TimeSeries series = new TimeSeries();
        for (int i = 0; i < vals.length; i++) {
            // -8388609 marks a missing value
            if (vals[i] != -8388609f) {
                // The source times are in minutes and are converted to milliseconds to match the
                // tide series.
                long time = dataSource.times[i] * 60L * 1000L;
                series.add(time, vals[i]);
                Log.d("dorrit", "getMeteoTimeSeries " + dataSource.times[i] + " " + time + " " + vals[i]);
            }
        }
        return series;
    }

    /**
     * Chooses the extraction by string id. Pressure, precipitation and temperature are returned as
     * interpolated. Wind and current values are built from their two component arrays. Any other
     * id gives null. Only the x component is checked for the missing-value marker.
     */
    private float[] dataFromValues(MeteoTidesSource dataSource, int strId, org.osmdroid.api.IGeoPoint location) {
        DisplayUtils.printCallerName();
        Log.d("dorrit", "dataFromValues " + dataSource.dataSource);
        System.out.println("nullcheck " + (dataSource.times == null));
        float[] source = null;
        if (strId == StringIds.windstrength) {
            float[] xVals = dataSource.interpolateValues(location, MeteoTidesSource.DataType.WindXComp);
            float[] yVals = dataSource.interpolateValues(location, MeteoTidesSource.DataType.WindYComp);
            source = new float[xVals.length];
            for (int i = 0; i < source.length; i++) {
                if (xVals[i] != -8388609f) {
                    // m/s to knots
                    source[i] = (float) Math.sqrt(Math.pow(xVals[i], 2) + Math.pow(yVals[i], 2)) * 1.94384f;
                    System.out.println("dataFromValues " + source[i]);
                } else {
                    source[i] = -8388609;
                }
            }
            return source;
        }
        if (strId == StringIds.wind_direction) {
            float[] xVals = dataSource.interpolateValues(location, MeteoTidesSource.DataType.WindXComp);
            float[] yVals = dataSource.interpolateValues(location, MeteoTidesSource.DataType.WindYComp);
            source = new float[xVals.length];
            double x, y, d;
            for (int i = 0; i < source.length; i++) {
                if (xVals[i] != -8388609f) {
                    x = xVals[i];
                    y = yVals[i];
                    // Worked example: x = 1 and y = 0 give atan2 = 0, then −3π/2, then π/2 after
                    // adding 2π, then 2π − π/2 = 3π/2, which is 270°. x = 0 and y = 1 give 180°.
                    d = Math.atan2(y, x);
                    d = d - Math.PI / 2 - Math.PI;
                    // After subtracting 3π/2, d lies in (−5π/2, −π/2], so two additions may be
                    // needed. x = −1 with y just below 0 gives about −5π/2, then −π/2, then 3π/2,
                    // and finally 90°.
                    if (d <= 0)
                        d += 2 * Math.PI;
                    if (d <= 0)
                        d += 2 * Math.PI;
                    d = 2 * Math.PI - d;
                    // d lies in (0, 2π] before the flip, so the result falls in [0°, 360°).
                    source[i] = (float) (d / (2 * Math.PI) * 360);
                } else {
                    source[i] = -8388609;
                }
            }
            return source;
        }
        if (strId == StringIds.pressure) {
            source = dataSource.interpolateValues(location, MeteoTidesSource.DataType.Pressure);
            return source;
        }
        if (strId == StringIds.precipitation) {
            source = dataSource.interpolateValues(location, MeteoTidesSource.DataType.Precipitation);
            return source;
        }
        if (strId == StringIds.temperature) {
            source = dataSource.interpolateValues(location, MeteoTidesSource.DataType.Temperature);
            return source;
        }
        if (strId == StringIds.current_strength) {
            float[] xVals = dataSource.interpolateValues(location, MeteoTidesSource.DataType.CurrentU);
            float[] yVals = dataSource.interpolateValues(location, MeteoTidesSource.DataType.CurrentV);
            source = new float[xVals.length];
            for (int i = 0; i < source.length; i++) {
                if (xVals[i] != -8388609f) {
                    // The same magnitude and knot conversion as the wind strength branch, applied
                    // to the U and V current components.
                    source[i] = (float) Math.sqrt(Math.pow(xVals[i], 2) + Math.pow(yVals[i], 2)) * 1.94384f;
                } else {
                    source[i] = -8388609;
                }
            }
            return source;
        }
        if (strId == StringIds.current_direction) {
            float[] xVals = dataSource.interpolateValues(location, MeteoTidesSource.DataType.CurrentU);
            float[] yVals = dataSource.interpolateValues(location, MeteoTidesSource.DataType.CurrentV);
            source = new float[xVals.length];
            double x, y, d;
            for (int i = 0; i < source.length; i++) {
                if (xVals[i] != -8388609f) {
                    x = xVals[i];
                    y = yVals[i];
                    d = Math.atan2(y, x);
                    // This differs from the wind branch by π, so the same components give
                    // directions 180° apart. x = 0 and y = 1 give 0°, and x = 1 and y = 0 give
                    // 90°. Because atan2 − π/2 lies in [−3π/2, π/2], a single addition is enough.
                    d = d - Math.PI / 2;
                    if (d <= 0)
                        d += 2 * Math.PI;
                    d = 2 * Math.PI - d;
                    source[i] = (float) (d / (2 * Math.PI) * 360);
                } else {
                    source[i] = -8388609;
                }
            }
            return source;
        }
        return null;
    }


    /**
     * Every graph gets the new cursor before any graph redraws, so no redraw shows a mix of old
     * and new positions.
     */
    public void setCursorTime(long time) {
        DisplayUtils.printCallerName();
        System.out.println("newPos: " + time);
        for (BaseGraph graph : graphs) {
            graph.setCursor(time);
        }
        for (BaseGraph graph : graphs) {
            graph.redraw();
        }
    }

    /**
     * Applies the same start time to every graph, the time bar included, and redraws them only
     * after all have been moved.
     */
    public void setViewStart(long time) {
        for (BaseGraph graph : graphs) {
            graph.setViewStart(time);
        }
        for (BaseGraph graph : graphs) {
            graph.redraw();
        }
    }

    /**
     * Calendar months are zero-based, so month 0 is January. Setting the epoch first clears the
     * millisecond field, which set() leaves unchanged, so the view starts exactly at noon local
     * time.
     */
    public void goToDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(0);
        c.set(year, month, day, 12, 0, 0);
        setViewStart(c.getTimeInMillis());
    }

    public void goToNow() {
        setViewStart(System.currentTimeMillis());
    }

    /**
     * Extends one tide graph's samples as its view is panned. setGraph must be called before
     * either load method, and the graph's seriesIndex selects the station.
     */
    public class GraphPanner
    {
        BaseGraph graph;
        public void setGraph(BaseGraph graph) {
            this.graph = graph;
        }

        /**
         * Compares the view with the loaded extent, both in minutes. A view that starts before the
         * first sample fetches from the view start to min. Otherwise a view that ends more than
         * one step past max fetches from max + stepMinutes to the view end. For example, a view of
         * 1000–1300 with data from 1100 to 1400 builds 1000..1100, and because buildTideSeries
         * stops before its upper bound, the sample at 1100 is not built again.
         */
        public void loadNewerData() {
            DisplayUtils.printCallerName();

            long[] span = graph.getViewRangeMins();
            long[] range = new long[2];
            long min = graph.getMinXValue() / 60000;
            long max = graph.getMaxXValue() / 60000;

            boolean change = false;
            if (span[0] < min) {
                change = true;
                range[0] = span[0];
                range[1] = min;
            }
            else if (span[1] > max + stepMinutes) {
                change = true;
                range[0] = max + stepMinutes;
                range[1] = span[1];
            }
            if (change) {
                TimeSeries timeSeries = buildTideSeries(graph.seriesIndex, (int) range[0], (int) range[1], (int) (range[1]-range[0])/ graph.getGraphWidth());
                graph.mergeData(timeSeries);
            }
        }

        /**
         * Unlike loadNewerData, both edge checks run, and each range is a full view width wide.
         * The result goes to prependData whichever edge was crossed.
         */
        public void loadOlderData() {
            DisplayUtils.printCallerName();

            long[] span = graph.getViewRangeMins();
            long[] range = new long[2];
            long min = graph.getMinXValue() / 60000;
            long max = graph.getMaxXValue() / 60000;

            boolean change = false;
            // Fetches a whole view width beyond the edge: a view of 1000–1300 with min 1100 builds
            // 800..1100. The right-hand range starts one step after the last sample. When the view
            // extends past both ends, it replaces the left one.
            if (span[0] < min) {
                change = true;
                range[0] = min - (span[1] - span[0]);
                range[1] = min;
            }
            if (span[1] > max) {
                change = true;
                range[0] = max + stepMinutes;
                range[1] = max + (span[1] - span[0]);
            }

            if (change) {
                TimeSeries timeSeries = buildTideSeries(graph.seriesIndex, (int) range[0], (int) range[1], (int)(range[1]-range[0])/ graph.getGraphWidth());
                graph.prependData(timeSeries);
            }
        }
    }

    /**
     * Holds time and value in parallel lists, with times in milliseconds. add appends to both
     * lists, so they keep the same length, and size reads it from times.
     */
    public class TimeSeries {
        ArrayList<Long> times = new ArrayList<Long>();
        ArrayList<Double> values = new ArrayList<Double>();
        public long getTime(int index) {
            return times.get(index);
        }
        public double getValue(int index) {
            return values.get(index);
        }
        public void add(long time, double value) {
            times.add(time);
            values.add(value);
        }
        public int size() {
            return times.size();
        }
    }

}
