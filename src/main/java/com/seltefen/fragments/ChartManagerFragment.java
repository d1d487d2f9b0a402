/*
 * Lists the charts held by the ChartManager singleton whose matching ChartState marks them as in
 * the viewer, and tracks one selected chart by its layer UUID in selectedGuid. The selection comes
 * from a list click, saved state or a "ChartGUID" argument, and it controls which options menu
 * items are enabled. Info, legend and update views appear in the fragments_ChartInfo container
 * when the layout has one; otherwise a separate activity is started. The center and border actions
 * hand the selected UUID back to the calling activity as a result and then finish it. Each row's
 * checkbox switches the chart's active flag.
 */
package com.seltefen.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.chart.ChartInfo;
import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;
import com.seltefen.chart.ChartStorage;
import com.seltefen.chart.Dkw2Reader;
import com.seltefen.chart.TileFootprint;
import com.seltefen.stwingpsmarinelibrary.ChartInfoActivity;
import com.seltefen.stwingpsmarinelibrary.ChartUpdatesActivity;
import com.seltefen.stwingpsmarinelibrary.LegendActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.util.MediaFile;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * onViewCreated runs before onActivityCreated, so on the first pass adapter is still null and
 * refreshList only runs its selection check; the list is first filled in onActivityCreated.
 */
public class ChartManagerFragment extends androidx.fragment.app.ListFragment {

    /**
     * True when the hosting layout contains the fragments_ChartInfo container; showChartInfo,
     * showChartLegend and showSelectedUpdates use it to choose between replacing a fragment and
     * starting an activity.
     */
    private boolean twoPane;

    private ChartAdapter adapter;
    /**
     * UUID from the selected chart's layer info; null means no selection, which disables the
     * selection-based menu items and makes the show and finish helpers do nothing.
     */
    private UUID selectedGuid = null;

    /**
     * The ChartAdapter is built from this list, and getView reads rows from it by position.
     * refreshList assigns a new list but refills the adapter with the same items in the same
     * order, so positions keep matching.
     */
    private ArrayList<ChartItem> chartList;
    private ChartManager chartStore;

    public ChartManagerFragment() {
        super();
    }

    public boolean hasSelection() {
        return (selectedGuid != null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // check if two pane mode
        twoPane = (getActivity().findViewById(R.id.fragments_ChartInfo) != null);

        // build empty view
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.listview_empty, null);
        // The empty view is added to the list's parent so that setEmptyView below can swap it in
        // when chartList has no entries.
        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvListViewEmpty);
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        tvEmpty.setText(getActivity().getResources().getString(R.string.chartmanager_no_charts));

        // initialize listview
        chartStore = ChartManager.getInstance();
        // Must be built before the adapter, because the ChartAdapter constructor passes chartList
        // as its data.
        chartList = buildChartList(chartStore.getCharts(), chartStore.getChartStates());
        getListView().setEmptyView(emptyView);
        adapter = new ChartAdapter(getActivity(), R.layout.chartmanager_item);
        setListAdapter(adapter);
        getListView().setCacheColorHint(0);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Saved state wins over arguments; a missing or empty string leaves the selection null
        // instead of calling UUID.fromString.
        if (savedInstanceState != null) {
            String guid = savedInstanceState.getString("SelectedChartGUID");
            selectedGuid = (guid != null && guid.length() > 0 ? UUID.fromString(guid) : null);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                // check if a chart guid argument was passed
                String guid = args.getString("ChartGUID");
                selectedGuid = (guid != null && guid.length() > 0 ? UUID.fromString(guid) : null);
                // Clearing the arguments means the passed GUID is applied once; later creations
                // read the selection only from saved state.
                args.clear();
            }
        }
        // A restored GUID that matches no listed chart gives a null item, and getPosition then
        // returns -1.
        if (selectedGuid != null) {
            ChartItem item = findItemByGuid(selectedGuid);
            int pos = adapter.getPosition(item);
            getListView().setItemChecked(pos, true);
            // Scrolls so that the selected row sits 20 pixels below the top of the list.
            getListView().setSelectionFromTop(pos, 20);
            if (twoPane) {
                showChartInfo(selectedGuid);
            }
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // make sure we can add menu items
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { // creates options menu
        inflater.inflate(R.menu.chart_manager, menu);

        if (getListView() != null) {
            int currentPosition = getListView().getCheckedItemPosition();
            if (currentPosition != ListView.INVALID_POSITION) {
                ChartItem chartItem = (ChartItem) getListView().getItemAtPosition(getListView().getCheckedItemPosition());
                if (selectedGuid == null) {
                    // A chart without an owner leaves the selection null, so the selection-based
                    // items stay disabled.
                    TileFootprint charTileFootprint = chartItem.chart.getOwner();
                    selectedGuid = (charTileFootprint != null ? charTileFootprint.getLayer().getInfo().getUuid()
                            : null);
                }
            }
        }

        boolean legendable = false;
        boolean centerable = false;
        boolean updateable = false;
        if (selectedGuid != null) {
            ChartNode chart = ChartManager.getInstance().findChartByGuid(selectedGuid);
            String author = chart.getOwner().getLayer().getInfo().getAuthor();
            MediaFile mediafile = new MediaFile(ChartStorage.getInstance().getChartDir(), author);
            // The legend needs a non-empty author and a media file of that name under the chart
            // directory; center and border need the chart to be displayed; update info needs a
            // non-empty georef label.
            legendable = (author.length() > 0) && mediafile.exists2();
            centerable = chart.isDisplayed();
            updateable = (chart.getOwner().getLayer().getGeoref().getLabel().length() > 0);
        }
        menu.findItem(R.id.menu_chartmanager_legend).setEnabled(legendable);
        menu.findItem(R.id.menu_chartmanager_info).setEnabled(selectedGuid != null);
        menu.findItem(R.id.menu_chartmanager_center).setEnabled(centerable);
        menu.findItem(R.id.menu_chartmanager_chartborder).setEnabled(centerable);
        menu.findItem(R.id.menu_chartmanager_updateinfo).setEnabled(updateable);
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        ChartItem chartItem = (ChartItem) getListView().getItemAtPosition(position);
        TileFootprint charTileFootprint = chartItem.chart.getOwner();
        selectedGuid = (charTileFootprint != null ? charTileFootprint.getLayer().getInfo().getUuid() : null);
        androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
        getListView().setItemChecked(position, true);
        if (twoPane) {
            showChartInfo(selectedGuid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            androidx.core.app.NavUtils.navigateUpFromSameTask(getActivity());
            return true;
        } else if (item.getItemId() == R.id.menu_chartmanager_legend) {
            showSelectedLegend();
            return true;
        } else if (item.getItemId() == R.id.menu_chartmanager_info) {
            showSelectedInfo();
            return true;
        } else if (item.getItemId() == R.id.menu_chartmanager_center) {
            finishWithChart();
            return true;
        } else if (item.getItemId() == R.id.menu_chartmanager_chartborder) {
            activateSelected();
            return true;
        } else if (item.getItemId() == R.id.menu_chartmanager_updateinfo) {
            showSelectedUpdates();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean legendable = false;
        boolean centerable = false;
        boolean updateable = false;
        if (selectedGuid != null) {
            ChartNode chart = ChartManager.getInstance().findChartByGuid(selectedGuid);
            String author = chart.getOwner().getLayer().getInfo().getAuthor();
            MediaFile mediafile = new MediaFile(ChartStorage.getInstance().getChartDir(), author);
            legendable = (author.length() > 0) && mediafile.exists2();
            centerable = chart.isDisplayed();
            updateable = (chart.getOwner().getLayer().getGeoref().getLabel().length() > 0);
        }
        menu.findItem(R.id.menu_chartmanager_legend).setEnabled(legendable);
        menu.findItem(R.id.menu_chartmanager_info).setEnabled(selectedGuid != null);
        menu.findItem(R.id.menu_chartmanager_center).setEnabled(centerable);
        menu.findItem(R.id.menu_chartmanager_chartborder).setEnabled(centerable);
        menu.findItem(R.id.menu_chartmanager_updateinfo).setEnabled(updateable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedGuid != null) {
            // Written only when a chart is selected; if the key is absent, onActivityCreated
            // restores a null selection.
            outState.putString("SelectedChartGUID", selectedGuid.toString());
        }
    }

    @SuppressLint("NewApi")
    public void refreshList() {
        if (adapter != null) {
            chartStore = ChartManager.getInstance();
            chartList = buildChartList(chartStore.getCharts(), chartStore.getChartStates());
            adapter.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter.addAll(chartList);
            } else {
                for (int i = 0; i < chartList.size(); i++) {
                    adapter.add(chartList.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
        // A selected chart that is no longer shown, or is not found at all, is deselected and its
        // row unchecked.
        if (selectedGuid != null) {
            ChartNode chart = ChartManager.getInstance().findChartByGuid(selectedGuid);
            if (chart != null) {
                if (!chart.isShown()) {
                    selectedGuid = null;
                    int currentPos = getListView().getCheckedItemPosition();
                    getListView().setItemChecked(currentPos, false);
                } else {
                    ChartItem item = findItemByGuid(selectedGuid);
                    int pos = adapter.getPosition(item);
                    getListView().setItemChecked(pos, true);
                }
            } else {
                selectedGuid = null;
                int currentPos = getListView().getCheckedItemPosition();
                getListView().setItemChecked(currentPos, false);
            }
        }
    }

    /**
     * For each chart, looks for the first state whose layerId equals the file size, bit equals the
     * quality and name equals the file name. For example, a chart with file size 5120, quality 2
     * and file name "a" matches a state with layerId 5120, bit 2 and name "a". A match copies
     * moduleInViewer into the chart's shown flag, and only matched charts with moduleInViewer true
     * become rows. Charts with no matching state keep their shown flag and are left out.
     */
    private ArrayList<ChartItem> buildChartList(ArrayList<ChartNode> charts, ArrayList<ChartManager.ChartState> flags) {
        ArrayList<ChartItem> list = new ArrayList<ChartItem>();
        ArrayList<ChartNode> clone = new ArrayList<ChartNode>(charts);
        for (ChartNode chart : clone) {
            ChartInfo info = chart.getOwner().getLayer().getInfo();
            boolean chartFound = false;
            boolean moduleInViewer = false;
            for (ChartManager.ChartState flag : flags) {
                if (info.getFileSize() == flag.layerId && info.getQuality() == flag.bit
                        && info.getFileName().equals(flag.name)) {
                    chartFound = true;
                    moduleInViewer = flag.moduleInViewer;
                    chart.setShown(moduleInViewer);
                    break;
                }
            }
            // Only these rows reach the list, so refreshList later deselects any chart whose shown
            // flag was cleared here.
            if (chartFound && moduleInViewer) {
                ChartItem settings = new ChartItem();
                settings.name = info.getFileHash();
                settings.rank = info.getQuality();
                settings.number = info.getFileSize();
                settings.chart = chart;
                list.add(settings);
            }
        }
        // Sorting here fixes row order; findItemByGuid and the adapter positions depend on this
        // order.
        Collections.sort(list, new ChartComparator());
        return list;
    }

    /**
     * Linear search over chartList by layer info UUID; returns null when no row matches, for
     * example after the chart was filtered out.
     */
    private ChartItem findItemByGuid(UUID guid) {
        for (ChartItem item : chartList) {
            if (item.chart.getOwner().getLayer().getInfo().getUuid().equals(guid)) {
                return item;
            }
        }
        return null;
    }

    private void showSelectedInfo() {
        if (selectedGuid != null)
            showChartInfo(selectedGuid);
    }

    private void showSelectedLegend() {
        if (selectedGuid != null)
            showChartLegend(selectedGuid);
    }

    /**
     * Reached only from the update info menu item, which is enabled only when a chart is selected.
     * In two-pane mode a ChartInfoFragment receives the GUID as its "ChartGUID" argument;
     * otherwise ChartUpdatesActivity gets it as an extra.
     */
    private void showSelectedUpdates() {
        if (twoPane) {
            FrameLayout flView = (FrameLayout) getActivity().findViewById(R.id.fragments_ChartInfo);
            if (flView.getVisibility() == View.GONE) {
                flView.setVisibility(View.VISIBLE);
            }
            ChartInfoFragment fragment = new ChartInfoFragment();
            Bundle args = new Bundle();
            args.putString("ChartGUID", selectedGuid.toString());
            fragment.setArguments(args);
            androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragments_ChartInfo, fragment);
            ft.commit();
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChartUpdatesActivity.class);
            intent.putExtra("ChartGUID", selectedGuid.toString());
            startActivity(intent);
        }
    }

    /**
     * Works as a toggle. With no selection, or when the selected chart is already the manager's
     * selected chart (compared by reference), it clears the manager's selection and finishes
     * without a result. Otherwise it selects the chart and finishes with it as the result.
     */
    private void activateSelected() {
        if (selectedGuid == null || (chartStore.getSelectedChart() == chartStore.findChartByGuid(selectedGuid))) {
            chartStore.selectChart(null);
            getActivity().finish();
        } else {
            chartStore.selectChart(selectedGuid);
            finishWithChart();
        }
    }

    /**
     * Sets RESULT_OK with "chartManagerResult" = 1 and the UUID string under "chartManagerChart";
     * does nothing when no chart is selected.
     */
    private void finishWithChart() {
        if (selectedGuid != null) {
            Intent intent = new Intent();
            intent.putExtra("chartManagerResult", 1);
            intent.putExtra("chartManagerChart", selectedGuid.toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * In two-pane mode the container is made visible if GONE, and its content is replaced by a
     * fresh ChartInfoListFragment for the GUID.
     */
    private void showChartInfo(UUID chartGuid) {
        if (twoPane) {
            FrameLayout flView = (FrameLayout) getActivity().findViewById(R.id.fragments_ChartInfo);
            if (flView.getVisibility() == View.GONE) {
                flView.setVisibility(View.VISIBLE);
            }
            ChartInfoListFragment fragment = ChartInfoListFragment.newInstance(chartGuid);
            androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragments_ChartInfo, fragment);
            ft.commit();
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChartInfoActivity.class);
            intent.putExtra("ChartGUID", chartGuid.toString());
            startActivity(intent);
        }
    }

    /**
     * Same container handling as showChartInfo, but with a LegendListFragment or LegendActivity
     * receiving the GUID under "ChartGUID".
     */
    private void showChartLegend(UUID chartGuid) {
        if (twoPane) {
            FrameLayout flView = (FrameLayout) getActivity().findViewById(R.id.fragments_ChartInfo);
            if (flView.getVisibility() == View.GONE) {
                flView.setVisibility(View.VISIBLE);
            }
            LegendListFragment fragment = new LegendListFragment();
            Bundle args = new Bundle();
            args.putString("ChartGUID", chartGuid.toString());
            fragment.setArguments(args);
            androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragments_ChartInfo, fragment);
            ft.commit();
        } else {
            Intent intent = new Intent(getActivity(), LegendActivity.class);
            intent.putExtra("ChartGUID", chartGuid.toString());
            startActivity(intent);
        }
    }

    // /////////////
    // INNER CLASSES
    // /////////////

    private class ChartItem {
        /**
         * Holds the layer's file hash; it is the first sort key.
         */
        public String name;
        /**
         * Holds the layer's file size; it is stored but neither sorted on nor displayed.
         */
        public long number;
        /**
         * Holds the layer's quality; it is the second sort key, ascending.
         */
        public int rank;
        public ChartNode chart;
    }

    /**
     * Raw Comparator that casts both arguments to ChartItem. Order is name ascending, then rank
     * ascending, then the "subtitle - title" text ascending, then owner hash code descending. For
     * example, two items with the same name and ranks 1 and 3 put rank 1 first.
     */
    private class ChartComparator implements Comparator {
        @SuppressWarnings("unchecked")
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCharts((ChartItem) lhs, (ChartItem) rhs);
        }

        @SuppressWarnings("unchecked")
        public int compareCharts(ChartItem lhs, ChartItem rhs) {
            // Identical references compare equal without touching their fields.
            if (lhs == rhs)
                return 0;
            int result = lhs.name.compareTo(rhs.name);
            if (result == 0) {
                // same chart, order by rank ascending
                if (lhs.rank > rhs.rank)
                    result = 1;
                else if (lhs.rank < rhs.rank)
                    result = -1;
                else {
                    // same rank, order by title
                    TileFootprint lhsOwner = lhs.chart.getOwner();
                    TileFootprint rhsOwner = rhs.chart.getOwner();
                    // A non-empty subtitle gives "subtitle - title", for example "North -
                    // Harbour"; otherwise the title alone is used. getView builds the same text
                    // for display.
                    String lhsTitle = (lhsOwner.getLayer().getInfo().getSubtitle().length() > 0 ? lhsOwner
                            .getLayer().getInfo().getSubtitle() + " - " : "")
                            + lhsOwner.getLayer().getInfo().getTitle();
                    String rhsTitle = (rhsOwner.getLayer().getInfo().getSubtitle().length() > 0 ? rhsOwner
                            .getLayer().getInfo().getSubtitle() + " - " : "")
                            + rhsOwner.getLayer().getInfo().getTitle();

                    result = lhsTitle.compareTo(rhsTitle);
                    if (result == 0) {
                        // same title
                        if (lhsOwner.hashCode() > rhsOwner.hashCode())
                            result = -1;
                        else if (lhsOwner.hashCode() < rhsOwner.hashCode())
                            result = 1;
                        else
                            result = 0;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ChartItemViewHolder {

        TextView nameView;
        TextView updateView;
        CheckBox checkBox;

    };

    @SuppressLint("NewApi")
    private class ChartAdapter extends ArrayAdapter<ChartItem> {
        @SuppressLint("NewApi")
        public ChartAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId, chartList);
        }


        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            ChartItemViewHolder holder;

            if (rowView == null) {
                // inflate fresh layout and attach custom view holder
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.chartmanager_item, null);
                holder = new ChartItemViewHolder();
                holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxChart);
                holder.nameView = (TextView) rowView.findViewById(R.id.chartName);
                holder.updateView = (TextView) rowView.findViewById(R.id.chartUpdate);
                LinearLayout infoBox = (LinearLayout) rowView.findViewById(R.id.chartInfoBox);
                // Making the info box non-clickable lets taps on it fall through to the row, so
                // onListItemClick still fires.
                infoBox.setClickable(false);
                rowView.setTag(holder);

                // The listener is attached once per inflated row and reads the ChartItem from the
                // checkbox tag set on each bind, so a recycled row acts on the chart it currently
                // shows. It sets the chart's active flag, refreshes the menu and redraws the list.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        ChartItem chartItem = (ChartItem) cb.getTag();
                        chartItem.chart.setActive(cb.isChecked());
                        androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
                        notifyDataSetChanged();
                    }
                });
            } else {
                // recycle existing view
                holder = (ChartItemViewHolder) rowView.getTag();
            }

            // Only below Honeycomb is the checked row highlighted here, by comparing the list's
            // checked position with this row.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // highlight selected item
                int currentPos = ((ListView) parent).getCheckedItemPosition();
                if (currentPos == position)
                    rowView.setBackgroundResource(R.drawable.gradient_bg);
                else
                    rowView.setBackgroundResource(0);
            }

            // either way set new information
            ChartItem data = chartList.get(position);
            Dkw2Reader chart = data.chart.getOwner().getLayer();

            String chartTitle = (chart.getInfo().getSubtitle().length() > 0 ? chart.getInfo().getSubtitle() + " - "
                    : "")
                    + chart.getInfo().getTitle();
            holder.nameView.setText(chartTitle);

            DateFormat df = android.text.format.DateFormat.getLongDateFormat(getActivity());

            String dateStr = getActivity().getResources().getString(R.string.chartinfo_title_lastupdate) + ": ";
            String latestUpdate = "";
            // An update date after the epoch is shown in the long date format, for example "Last
            // update: " followed by the date. Zero or a negative time shows the not-updated string
            // instead.
            if (chart.getGeoref().getUpdateDate().getTime() > 0)
                latestUpdate = dateStr + df.format(chart.getGeoref().getUpdateDate());
            else
                latestUpdate = dateStr
                        + getActivity().getResources().getString(R.string.chartinfo_notupdated);

            holder.updateView.setVisibility(View.VISIBLE);
            holder.updateView.setText(latestUpdate);
            holder.checkBox.setButtonDrawable(R.drawable.btn_checkbox);
            // setChecked does not fire the click listener, so binding a row never changes the
            // chart's active flag; the tag is set right after so later clicks act on this item.
            holder.checkBox.setChecked(data.chart.isActive());
            holder.checkBox.setText("");
            holder.checkBox.setTag(data);

            // Like the info box, these text views are made non-clickable so taps reach the list
            // row.
            holder.nameView.setClickable(false);
            holder.updateView.setClickable(false);

            return rowView;
        }
    }

}
