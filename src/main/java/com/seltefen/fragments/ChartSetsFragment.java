/*
 * Lists the chart sets known to ChartManager as checkable rows and lets the user pick which ones
 * the chart viewer shows. onActivityCreated installs an empty ChartSetAdapter and fetches the
 * ChartManager and ChartStorage singletons, so it must run before onResume. onResume rebuilds the
 * rows from the current chart states each time the fragment returns. buildRows sorts the sets by
 * layer and bit, puts a header row before each layer and adds fixed ESRI and NOAA rows at the top.
 * The adapter draws the four row kinds and routes checkbox clicks to the sets' moduleInViewer
 * flags, the matching ChartNodes and the stored settings.
 */
package com.seltefen.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.chart.ChartInfo;
import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;
import com.seltefen.chart.ChartStorage;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChartSetsFragment extends androidx.fragment.app.ListFragment
{
    private ChartManager chartManager;
    private boolean hasInfoPanel;
    private ChartStorage settings;

    public ChartSetsFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        hasInfoPanel = getActivity().findViewById(ResourceIds.Ids.fragments_ChartInfo) != null;
        chartManager = ChartManager.getInstance();
        ArrayList<ChartRow> rows = new ArrayList<ChartRow>();
        setListAdapter(new ChartSetAdapter(getActivity(), ResourceIds.LayoutResources.chartset_item, rows));
        // A cache colour hint of 0 keeps the list from painting a solid colour behind the rows
        // while scrolling.
        getListView().setCacheColorHint(0);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        settings = ChartStorage.initialize(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ChartSetAdapter adapter = (ChartSetAdapter)getListAdapter();
        ArrayList<ChartRow> rows = buildRows(chartManager.getChartStates());
        adapter.clear();
        // addAll only exists from API 11 on, so older systems add the rows one at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            adapter.addAll(rows);
        else
        {
            for (int i = 0; i < rows.size(); i++)
                adapter.add(rows.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    private ArrayList<ChartRow> buildRows(ArrayList<com.seltefen.chart.ChartManager.ChartState> chartSets)
    {
        ArrayList<ChartRow> rows = new ArrayList<ChartRow>();
        ChartRow m;
        // Add set entries
        for (com.seltefen.chart.ChartManager.ChartState chartSet : chartSets)
        {
            m = new ChartRow();
            // Row type codes are 0 for a layer header, 1 for a chart set, 2 for the ESRI layer and
            // 3 for the NOAA layer; getView and the click listener branch on these values.
            m.rowType = 1;
            m.groupKey = chartSet.layerId;
            m.sortOrder = chartSet.bit;
            m.groupTitle = chartSet.module;
            m.label = chartSet.name;
            m.chartSet = chartSet;
            rows.add(m);
        }
        // Sort them, based on layer & set
        Collections.sort(rows, new ChartSetsFragment.RowComparator());
        // Add layer headers in the sorted list
        long id = -1;
        // i is advanced by hand because inserting a header shifts the current set row one place
        // right, so both increments are needed to step past the header and the row. Example with
        // sorted group keys 5,5,7: a header goes in at 0 and i moves to 2; the second 5 matches;
        // at 3 a header for 7 goes in, giving H5,S,S,H7,S. Since id starts at -1, a set whose
        // layerId is -1 gets no header.
        for (int i = 0; i < rows.size(); )
        {
            ChartRow row = rows.get(i);
            if (row.groupKey != id)
            {
                ChartRow section = new ChartRow();
                section.rowType = 0;
                section.groupTitle = row.groupTitle;
                id = row.groupKey;
                section.groupKey = row.groupKey;
                section.chartSet = null;
                rows.add(i, section);
                i++;
            }
            i++;
        }
        // Finally add the esri & noaa list entries
        m = new ChartRow();
        m.rowType = 2;
        m.label = getActivity().getResources().getString(ResourceIds.StringIds.chartsets_esrilayer);
        m.groupKey = -1;
        m.sortOrder = -1;
        m.chartSet = null;
        rows.add(0, m);
        // Add the noaa entry unless it is to be hidden
        if (!DisplayUtils.isInlandOnly(getActivity()))
        {
            m = new ChartRow();
            m.rowType = 3;
            m.label = getActivity().getResources().getString(ResourceIds.StringIds.chartsets_noaalayer);
            m.groupKey = -1;
            m.sortOrder = -1;
            m.chartSet = null;
            rows.add(1, m);
        }
        return rows;
    }

    /**
     * Orders rows by groupKey, then by sortOrder, both ascending; rows equal in both compare as 0.
     */
    private class RowComparator implements Comparator
    {

        @Override
        public int compare(Object a, Object b)
        {
            return compareRows((ChartRow)a, (ChartRow)b);
        }

        public int compareRows(ChartRow a, ChartRow b)
        {
            if (a == b)
                return 0;
            if (a.groupKey > b.groupKey)
                return 1;
            if (a.groupKey < b.groupKey)
                return -1;
            if (a.sortOrder > b.sortOrder)
                return 1;
            return a.sortOrder >= b.sortOrder ? 0 : -1;
        }

        RowComparator()
        {
        }
    }

    /**
     * One list entry. For headers only groupTitle and groupKey are set; for set rows chartSet
     * points at the ChartManager state the checkbox edits; for the fixed layer rows chartSet is
     * null.
     */
    private class ChartRow
    {

        int rowType;
        String groupTitle;
        String label;
        int sortOrder;
        long groupKey;
        com.seltefen.chart.ChartManager.ChartState chartSet;

        ChartRow()
        {
        }
    }

    private class ChartSetAdapter extends ArrayAdapter<ChartRow>
    {


        /**
         * Every row is disabled as a list item, so taps only take effect through each row's
         * checkbox.
         */
        @Override
        public boolean isEnabled(int rowIndex)
        {
            return false;
        }

        @Override
        public View getView(int rowIndex, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A newly inflated row view gets one click listener. The listener reads its row from
            // the checkbox tag, which is reset on each bind, so a recycled view acts on the row it
            // currently shows.
            if (convertView == null)
            {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService("layout_inflater");
                convertView = vi.inflate(ResourceIds.LayoutResources.chartset_item, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(ResourceIds.Ids.chartSetsCheckBoxSet);
                holder.nameText = (TextView) convertView.findViewById(ResourceIds.Ids.chartSetsName);
                holder.extraText = (TextView) convertView.findViewById(ResourceIds.Ids.chartSetsExtra);
                holder.countText = (TextView) convertView.findViewById(ResourceIds.Ids.chartSetsChartCount);
                convertView.setTag(holder);
                holder.checkBox.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        CheckBox check = (CheckBox)v;
                        ChartRow chartRow = (ChartRow)check.getTag();
                        if (chartRow.rowType == 0)
                        {
                            // Walks the rows after the header while they share its layer id,
                            // giving each set the header's new checked state and showing or hiding
                            // its charts.
                            int rowIndex = getPosition(chartRow) + 1;
                            long layerId = chartRow.groupKey;
                            ChartRow keyRow = getItem(rowIndex);
                            do
                            {
                                if (layerId != keyRow.groupKey || rowIndex >= getCount())
                                    break;
                                keyRow.chartSet.moduleInViewer = check.isChecked();
                                applyCheckedToLayers(layerId, keyRow.sortOrder, keyRow.label, check.isChecked());
                                rowIndex++;
                                if (rowIndex < getCount())
                                    keyRow = getItem(rowIndex);
                            } while (true);
                        }
                        else if (chartRow.rowType == 1)
                        {
                            chartRow.chartSet.moduleInViewer = check.isChecked();
                            applyCheckedToLayers(chartRow.groupKey, chartRow.sortOrder, chartRow.label, check.isChecked());
                        }
                        else if (chartRow.rowType == 2)
                        {
                            settings.setUseOsm(check.isChecked());
                        }
                        else if (chartRow.rowType == 3)
                            settings.setUseNoaa(check.isChecked());
                        // Redraws so the header's three-state box and the set boxes reflect the
                        // new flags.
                        notifyDataSetChanged();
                    }
                });
            }
            else
                holder = (ViewHolder)convertView.getTag();
            ChartRow row = getItem(rowIndex);
            if (row.rowType == 0)
            {
                // group header
                int rowSecondIndex = getPosition(row) + 1;
                long keyId = row.groupKey;
                ChartRow keyRow = getItem(rowSecondIndex);
                holder.nameText.setText(keyRow.groupTitle);
                holder.extraText.setVisibility(View.GONE);
                holder.countText.setVisibility(View.GONE);
                boolean allSelected = true;
                boolean noneSelected = true;
                do
                {
                    if (keyId != keyRow.groupKey || rowSecondIndex >= getCount())
                        break;

                    if (!keyRow.chartSet.moduleInViewer)
                        allSelected = false;
                    else
                        noneSelected = false;
                    rowSecondIndex++;
                    if (rowSecondIndex < getCount())
                        keyRow = getItem(rowSecondIndex);
                } while (true);
                // All sets checked shows a checked box, none checked shows an empty one, and a
                // mixed layer shows the radio-style drawable in the checked state.
                if (allSelected)
                {
                    holder.checkBox.setButtonDrawable(ResourceIds.Drawable2.btn_checkbox);
                    holder.checkBox.setChecked(true);
                }
                else if (noneSelected)
                {
                    holder.checkBox.setButtonDrawable(ResourceIds.Drawable2.btn_checkbox);
                    holder.checkBox.setChecked(false);
                }
                else
                {
                    holder.checkBox.setButtonDrawable(ResourceIds.Drawable2.btn_radiobox);
                    holder.checkBox.setChecked(true);
                }
                convertView.setPadding(0, 0, 0, 0);
            }
            else if (row.rowType == 1)
            {
                // chart set
                holder.nameText.setText(row.label);
                holder.extraText.setVisibility(View.GONE);
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(String.valueOf(row.chartSet.count));
                holder.checkBox.setButtonDrawable(ResourceIds.Drawable2.btn_checkbox);
                holder.checkBox.setChecked(row.chartSet.moduleInViewer);
                convertView.setBackgroundResource(ResourceIds.Drawable2.list_selector2);
                // Set rows are indented 43 raw pixels so they sit under their layer header.
                convertView.setPadding(43, 0, 0, 0);
            }
            else if (row.rowType == 2)
            {
                // esri layer
                holder.checkBox.setButtonDrawable(ResourceIds.Drawable2.btn_checkbox);
                // The ESRI and NOAA boxes read their state from ChartStorage on every bind, so
                // they follow whatever the click listener last saved.
                holder.checkBox.setChecked(ChartStorage.initialize(getActivity()).isUseOsm());
                holder.nameText.setText(row.label);
                holder.extraText.setVisibility(View.VISIBLE);
                if (holder.checkBox.isChecked())
                {
                    holder.extraText.setText((new StringBuilder()).append(getActivity().getResources().getString(ResourceIds.StringIds.chartsets_requiresdata)).append("\n").append(getActivity().getResources().getString(ResourceIds.StringIds.chartsets_esrilayer_copyright)).toString());
                }
                else
                {
                    holder.extraText.setText(getActivity().getResources().getString(ResourceIds.StringIds.chartsets_requiresdata));
                }
                holder.countText.setVisibility(View.GONE);
                convertView.setPadding(0, 0, 0, 0);
            }
            else if (row.rowType == 3)
            {
                // noaa layer
                holder.nameText.setText(row.label);
                holder.extraText.setVisibility(View.VISIBLE);
                holder.extraText.setText(getActivity().getResources().getString(ResourceIds.StringIds.chartsets_requiresdata));
                holder.countText.setVisibility(View.GONE);
                holder.checkBox.setButtonDrawable(ResourceIds.Drawable2.btn_checkbox);
                holder.checkBox.setChecked(ChartStorage.initialize(getActivity()).isUseNoaa());
                convertView.setPadding(0, 0, 0, 0);
            }
            holder.checkBox.setText("");
            // This tag must be set on every bind, reused views included, or a click would act on
            // the row the view showed before.
            holder.checkBox.setTag(row);
            holder.nameText.setClickable(false);
            holder.extraText.setClickable(false);
            holder.countText.setClickable(false);
            return convertView;
        }

        /**
         * Sets the shown flag on every chart whose layer info matches on three fields: file size
         * equal to the given group key, quality equal to the sort order, and file name equal to
         * the row label. Each chart set row passes its layerId, bit and name here.
         */
        private void applyCheckedToLayers(long fileSize, int quality, String fileName, boolean checked)
        {
            for (ChartNode chart : ChartManager.getInstance().getCharts())
            {
                ChartInfo info = chart.getOwner().getLayer().getInfo();
                if ((info.getFileSize() == fileSize) && (info.getQuality() == quality) && (info.getFileName().equals(fileName)))
                {
                    chart.setShown(checked);
                }
            }
        }


        public ChartSetAdapter(Context context, int textViewResourceId, ArrayList<ChartRow> items)
        {
            super(context, textViewResourceId, items);
        }
    }

    /**
     * Caches a row's child views on the row view's tag, so rebinding a recycled view skips the
     * findViewById lookups.
     */
    private class ViewHolder
    {

        TextView nameText;
        TextView extraText;
        TextView countText;
        CheckBox checkBox;

        ViewHolder()
        {
        }
    }

}
