/*
 * Builds the tide and meteo selection trees that the plotter screens share, hosts the plot
 * fragment, and passes menu and date actions to it. onCreate reads the mode flag, loads the tide
 * stations, rebuilds both static trees and then adds the fragment. Leaf check states are persisted
 * through loadSelections and saveSelections, keyed by the path of labels. Those methods only touch
 * nodes that already exist, so they have an effect only after buildTrees has run.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.seltefen.dataplotter.DataPlotterFragment;
import com.seltefen.dataplotter.DataPlotterSettings;
import com.seltefen.dataplotter.DatePickerFragment;
import com.seltefen.weather.LayerHelper;
import com.seltefen.weather.LayerHelper.DataSource;
import com.seltefen.weather.TideFileLoader;

import java.util.ArrayList;

/**
 * Hosts the DataPlotterFragment. The intent carries LocLat and LocLon (radians, NaN for no
 * position) and isMeteogram. The two selection trees are shared with DataPlotterSettings through
 * the static roots; their check states live in the "Seltefen.Navigation.DataPlotter" preferences.
 */
public class DataPlotterActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * These are static so that other screens see the same trees. Each onCreate replaces both trees
     * with new nodes whose checked flags are all false until loadSelections runs.
     */
    public static SelectionNode tidesRoot;
    public static SelectionNode meteoRoot;

    /**
     * Loaded in onCreate. Its tides list supplies, in order, the leaves of the single tides group.
     */
    public TideFileLoader stations;
    public boolean isMeteogram;
    private DataPlotterFragment fragment;

    /**
     * A node of a selection tree: the roots, their groups, and the checkable items of a group.
     */
    public static class SelectionNode {
        public String label;
        public boolean checked;
        public ArrayList<SelectionNode> children = new ArrayList<>();
        /**
         * The root is level 0, groups are level 1 and items are level 2, because add gives each
         * child its parent's level plus one.
         */
        public int level;
        public TextView labelView;

        SelectionNode(String label, int level) {
            this.label = label;
            this.level = level;
        }

        /**
         * Returns the new child so that callers can go on filling it, as buildTrees does with each
         * group.
         */
        SelectionNode add(String childLabel) {
            SelectionNode child = new SelectionNode(childLabel, level + 1);
            children.add(child);
            return child;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView inflates the layout, so the inflated views take
        // it.
        setTheme(ResourceIds.StyleIds.AppBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutResources.activity_data_plotter);
        isMeteogram = getIntent().getExtras().getBoolean("isMeteogram");
        stations = new TideFileLoader();
        // Rebuilding here drops the check states held by an earlier instance's trees; they come
        // back only through loadSelections.
        buildTrees(getResources());

        fragment = new DataPlotterFragment();
        getSupportFragmentManager().beginTransaction().add(ResourceIds.Ids.dataplotter_layout, fragment).commit();
    }

    /**
     * The meteo groups follow the order DataPlotterFragment.resolveSource expects: ugrib, noaa,
     * yrno_ne, yrno_ce, BSH (two items per area), BSH experimental.
     */
    private void buildTrees(Resources r) {
        tidesRoot = new SelectionNode(r.getString(R.string.tides), 0);
        // The group uses the same label as the root, so with a tides label T each station key
        // reads "T/T/station".
        SelectionNode stationGroup = tidesRoot.add(r.getString(R.string.tides));
        for (TideFileLoader.TideSeries tide : stations.tides)
            stationGroup.add(tide.name);

        meteoRoot = new SelectionNode(r.getString(R.string.meteo), 0);
        // Each of the four sources below gets these five items in this order, giving 4 × 5 = 20
        // leaves.
        int[] quantities = {R.string.windstrength, R.string.wind_direction, R.string.pressure, R.string.precipitation, R.string.temperature};
        for (DataSource source : new DataSource[]{DataSource.ugrib, DataSource.noaa, DataSource.yrno_ne, DataSource.yrno_ce}) {
            SelectionNode group = meteoRoot.add(LayerHelper.getSourceTitle(r, source.name()));
            for (int quantity : quantities)
                group.add(r.getString(quantity));
        }
        // The BSH group gets two items for each of four areas (8 leaves), and the experimental
        // group two for each of two areas (4 leaves), for six meteo groups in all.
        SelectionNode bsh = meteoRoot.add(LayerHelper.getSourceTitle(r, DataSource.bsh_ns.name()));
        for (int area : new int[]{R.string.baltic_sea, R.string.german_bight, R.string.north_sea, R.string.german_baltic})
            addCurrentItems(r, bsh, area);
        SelectionNode bshExp = meteoRoot.add(LayerHelper.getSourceTitle(r, DataSource.bsh_exp_gb.name()));
        for (int area : new int[]{R.string.german_bight, R.string.german_baltic})
            addCurrentItems(r, bshExp, area);
    }

    private void addCurrentItems(Resources r, SelectionNode group, int area) {
        // Gives the pair "area - current strength" and "area - current direction", strength first.
        group.add(r.getString(area) + " - " + r.getString(R.string.current_strength));
        group.add(r.getString(area) + " - " + r.getString(R.string.current_direction));
    }

    /**
     * The key of an item is the path of labels from the root, joined by "/".
     */
    public static void loadSelections(SharedPreferences prefs, SelectionNode root) {
        // For example, item "Wind" in group "X" under root "Meteo" gets the key "Meteo/X/Wind". A
        // key that is absent reads as false, and two equal labels under one parent share a key.
        loadSelections(prefs, root, root.label);
    }

    private static void loadSelections(SharedPreferences prefs, SelectionNode node, String key) {
        // Only leaves carry a stored state; the flags of the root and of the groups are never
        // changed here.
        if (node.children.isEmpty())
            node.checked = prefs.getBoolean(key, false);
        for (SelectionNode child : node.children)
            loadSelections(prefs, child, key + "/" + child.label);
    }

    public static void saveSelections(SharedPreferences prefs, SelectionNode root) {
        SharedPreferences.Editor editor = prefs.edit();
        saveSelections(editor, root, root.label);
        // commit writes synchronously and returns only once the store is updated.
        editor.commit();
    }

    private static void saveSelections(SharedPreferences.Editor editor, SelectionNode node, String key) {
        // Every leaf is written, and unchecked ones are stored as false, so a later load gives
        // exactly this state.
        if (node.children.isEmpty())
            editor.putBoolean(key, node.checked);
        for (SelectionNode child : node.children)
            saveSelections(editor, child, key + "/" + child.label);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.IdResources.data_plotter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.Ids.dataplotter_btn_settings) {
            Intent intent = new Intent(this, DataPlotterSettings.class);
            // The settings screen receives the same mode flag that this activity was started with.
            intent.putExtra("isMeteogram", isMeteogram);
            startActivity(intent);
            return true;
        }
        if (id == ResourceIds.Ids.dataplotter_btn_select_date) {
            // The picked date comes back through onDateSet below, which this activity implements.
            new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
            return true;
        }
        if (id == ResourceIds.Ids.dataplotter_btn_now) {
            fragment.goToNow();
            return true;
        }
        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month is passed on as DatePickerDialog supplies it, counted from zero.
        fragment.goToDate(year, month, day);
    }
}
