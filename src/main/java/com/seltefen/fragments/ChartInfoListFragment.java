/*
 * Lists facts about a single chart, identified by a GUID that newInstance stores in the fragment
 * arguments under "ChartGUID". Once the activity exists, the chart is looked up through
 * ChartManager and populateInfo turns its layer's info and georeference into title/value rows for
 * InfoAdapter. Clicking a row that has a non-empty infoKey opens update details, either in a side
 * fragment when the pager view is visible or in a separate activity.
 */
package com.seltefen.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.chart.ChartInfo;
import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;
import com.seltefen.chart.Dkw2Reader;
import com.seltefen.stwingpsmarinelibrary.ChartUpdatesActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class ChartInfoListFragment extends androidx.fragment.app.ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A cache colour hint of 0 is transparent, so the list does not paint a solid colour over
        // its background while scrolling.
        getListView().setCacheColorHint(0);

        UUID gguid = getChartGuid();
        ChartNode chartNew = ChartManager.getInstance().findChartByGuid(gguid);
        // If no chart is found for the GUID, no adapter is set and the list stays empty.
        if (null != chartNew) {
            populateInfo(chartNew.getOwner().getLayer());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Converts 4 dp to pixels for the screen density and truncates; at density 1.5 this gives
        // 6 px of padding on each side.
        int m = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
        v.setPadding(m, m, m, m);
        return v;
    }

    public static ChartInfoListFragment newInstance(UUID guid) {
        ChartInfoListFragment list = new ChartInfoListFragment();

        Bundle args = new Bundle();
        // A null GUID is stored as an empty string, which getChartGuid turns back into null.
        args.putString("ChartGUID", guid != null ? guid.toString() : "");
        list.setArguments(args);

        return list;
    }

    public UUID getChartGuid() {
        final Bundle args = getArguments();
        String gStr;

        if (args != null) {
            gStr = getArguments().getString("ChartGUID");
            // Returns null when the key is missing or empty; any other string is parsed, and
            // UUID.fromString throws IllegalArgumentException if it is not in UUID form.
            return (gStr != null && gStr.length() > 0 ? UUID.fromString(gStr) : null);
        }
        return null;
    }

    /**
     * One displayed row; infoKey is non-empty only on rows that should open details when clicked.
     */
    private class InfoRow {
        public String title;
        public String value;
        public String infoKey;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // List items come from InfoAdapter, so each one is an InfoRow; rows with an empty infoKey
        // ignore the click.
        InfoRow row = (InfoRow)getListView().getItemAtPosition(position);
        if (row.infoKey.length() > 0) {
            openChartDetails();
        }
    }

    private void addInfoRow(ArrayList<InfoRow> infos, String title, String value) {
        InfoRow item = new InfoRow();
        item.title = title;
        item.value = value;
        item.infoKey = "";

        // Only a row whose title is the literal "Information" gets a key, and populateInfo uses
        // that title only for the update-info row.
        if (title.equals("Information")) {
            item.infoKey = title;
        }
        infos.add(item);
    }

    private void openChartDetails() {
        View pager = getActivity().findViewById(ResourceIds.Ids.chartManager_Pager);
        // Dual-pane mode is read from the layout: the pager view must exist in the activity and be
        // visible. In that mode the details fragment replaces the chart info container; otherwise
        // ChartUpdatesActivity is started with the GUID in the "ChartGUID" extra.
        boolean dualPane = (pager != null && pager.getVisibility() == View.VISIBLE);
        if (dualPane) {
            ChartInfoFragment details = new ChartInfoFragment();
            Bundle args = new Bundle();
            args.putString("ChartGUID", getChartGuid().toString());
            details.setArguments(args);

            androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(ResourceIds.Ids.fragments_ChartInfo, details);
            ft.commit();
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChartUpdatesActivity.class);
            intent.putExtra("ChartGUID", getChartGuid().toString());
            startActivity(intent);
        }
    }

    private void populateInfo(Dkw2Reader chartLoaderNew) {
        ArrayList<InfoRow> entries = new ArrayList<InfoRow>();

        ChartInfo cinfo = chartLoaderNew.getInfo();
        // " - " is added only after a non-empty subtitle; subtitle "North" and title "Harbour"
        // give "North - Harbour", while an empty subtitle gives just "Harbour".
        String name = (cinfo.getSubtitle().length() > 0 ? cinfo.getSubtitle() + " - " : "") + cinfo.getTitle();

        Resources resources = getActivity().getResources();
        addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_chart), name);
        addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_chartset), cinfo.getFileName());
        addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_edition), cinfo.getScale() + "");
        addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_scale), cinfo.getThumbnailUrl());
        addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_depthsunit), cinfo.getLegend());
        addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_heightsunit), cinfo.getNotes());
        addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_revisiondate), cinfo.getImageUrl());

        // A long date format that follows the device's locale settings; it is used for both dates
        // below.
        java.text.DateFormat format = android.text.format.DateFormat.getLongDateFormat(getActivity());
        Date dt = cinfo.getUpdated();
        String value;
        // A time of 0 ms, the epoch, means no date, and the "none" string is shown in its place.
        if (dt.getTime() == 0) {
            value = resources.getString(ResourceIds.StringIds.button_none);
        } else {
            value = format.format(dt);
        }
        addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_expirationdate), value);

        // is there an version update?
        if (chartLoaderNew.getGeoref().getUpdateDate().getTime() > 0) {
            // The Information row needs both a georef update date after the epoch and a non-empty
            // georef label, so it is the only clickable row and exists only in that case.
            addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_lastupdate), format.format(chartLoaderNew.getGeoref().getUpdateDate()));
            if (chartLoaderNew.getGeoref().getLabel().length() > 0) {
                addInfoRow(entries, "Information", resources.getString(ResourceIds.StringIds.chartinfo_value_showupdateinfo));
            }
        }

        // The rows below are optional and are added only when their value is non-empty; the three
        // source rows all depend on the source URL.
        if (cinfo.getEdition().length() > 0) {
            addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_digitalcopy), cinfo.getEdition());
        }

        if (cinfo.getSourceUrl().length() > 0) {
            addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_sourcepublisher), cinfo.getSourceUrl());
            addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_sourcecopyright), cinfo.getDownloadUrl());
            addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_sourcechartname), cinfo.getTileUrl());
        }
        if (cinfo.getPublisher().length() > 0) {
            addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_license), cinfo.getPublisher());
        }
        if (cinfo.getCopyright().length() > 0) {
            addInfoRow(entries, resources.getString(ResourceIds.StringIds.chartinfo_title_disclaimer), cinfo.getCopyright());
        }

        // Rows are shown in the order they were added to entries.
        InfoAdapter adapter = new InfoAdapter(getActivity(), ResourceIds.LayoutResources.chartinfo_item, entries);
        setListAdapter(adapter);
    }

    private class ViewHolder {
        TextView nameView;
        TextView valueView;
    }

    private class InfoAdapter extends ArrayAdapter<InfoRow> {
        public InfoAdapter(Context context, int r, ArrayList<InfoRow> items) {
            super(context, r, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once, and its two text views are cached in a ViewHolder stored
            // as the tag; recycled rows read the holder back and skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(ResourceIds.LayoutResources.chartinfo_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(ResourceIds.Ids.chartInfoFieldName);
                holder.valueView = (TextView) convertView.findViewById(ResourceIds.Ids.chartInfoFieldValue);

                LinearLayout infoBox = (LinearLayout)convertView.findViewById(ResourceIds.Ids.chartInfoBox);
                // The info box and the text views are made non-clickable so they do not consume
                // touches, which lets clicks reach onListItemClick.
                infoBox.setClickable(false);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InfoRow item = getItem(position);
            holder.nameView.setText(item.title);
            holder.valueView.setText(item.value);
            holder.nameView.setClickable(false);
            holder.valueView.setClickable(false);

            return convertView;
        }
    }
}
