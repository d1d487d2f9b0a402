/*
 * Shows each waypoint database held by the shared WaypointManager as a row with its English name,
 * the value of getCategoryCount and a checkbox that sets whether the database is enabled. The
 * adapter starts empty when the activity is created. On every resume it is refilled from the
 * manager and sorted by English name. Row taps are switched off, so the checkbox is the only
 * control, and it writes straight into the WptDatabase object bound to that row.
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
import android.widget.TextView;

import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.Languages.Language;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.WptDatabase;

import java.util.ArrayList;
import java.util.Comparator;

public class WptGroupsFragment extends androidx.fragment.app.ListFragment {

    private WaypointManager manager;

    private GroupAdapter groupadapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        manager = WaypointManager.getInstance();

        // Create the adapter to convert the array to views
        ArrayList<WptDatabase> databases = new ArrayList<WptDatabase>();
        // The backing list starts empty, and onResume fills it. The layout id passed here matches
        // the one getView inflates itself.
        groupadapter = new GroupAdapter(getActivity(), ResourceIds.LayoutResources.wptgroups_item, databases);
        setListAdapter(groupadapter);
        // A cache colour hint of 0 makes it transparent, so the list background stays visible
        // while scrolling.
        getListView().setCacheColorHint(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get adapter
        GroupAdapter adapter = (GroupAdapter) getListAdapter();
        ArrayList<WptDatabase> allDatabases = manager.getDatabases();

        // Build array-list
        adapter.clear();
        // ArrayAdapter.addAll only exists from Honeycomb on, so older devices add one item at a
        // time. Both paths give the same content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.addAll(allDatabases);
        } else {
            for (int i = 0; i < allDatabases.size(); i++) {
                adapter.add(allDatabases.get(i));
            }
        }
        // Sorting runs after the fill, so the display order does not depend on the manager's
        // order. notifyDataSetChanged then redraws the rows.
        adapter.sort(new GroupComparator());
        adapter.notifyDataSetChanged();
    }

    private class GroupViewHolder {
        TextView nameView;
        TextView countView;
        CheckBox checkBox;
    }

    private class GroupAdapter extends ArrayAdapter<WptDatabase> {

        public GroupAdapter(Context context, int textViewResourceId, ArrayList<WptDatabase> items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every position reports disabled, so rows cannot be selected. The checkbox still gets
            // its own clicks.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            GroupViewHolder holder;

            // Manage view holder
            if (listItem == null) {
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItem = li.inflate(ResourceIds.LayoutResources.wptgroups_item, null);
                holder = new GroupViewHolder();
                holder.checkBox = (CheckBox) listItem.findViewById(ResourceIds.Ids.wptGroupsCheckBoxGrp);
                holder.nameView = (TextView) listItem.findViewById(ResourceIds.Ids.wptGroupsGrpName);
                holder.countView = (TextView) listItem.findViewById(ResourceIds.Ids.wptGroupsWptCount);
                listItem.setTag(holder);

                // The listener is attached once per inflated row, not on each bind. It finds its
                // database through the checkbox tag, which is reset on every bind, so a recycled
                // row acts on the database it currently shows.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        WptDatabase database = (WptDatabase) cb.getTag();
                        database.setEnabled(cb.isChecked());
                        // Redrawing the list makes every row match the database's new enabled
                        // state.
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder = (GroupViewHolder) listItem.getTag();
            }

            // Update view (fill the content)
            WptDatabase database = getItem(position);
            holder.nameView.setText(database.lookupString(Language.ENGLISH));
            holder.countView.setText(String.valueOf(database.getCategoryCount()));
            holder.checkBox.setChecked(database.isEnabled());
            // The checkbox has no label of its own; the name is shown in nameView.
            holder.checkBox.setText("");
            holder.checkBox.setTag(database);

            holder.nameView.setClickable(false);
            holder.countView.setClickable(false);

            return listItem;
        }
    }

    private class GroupComparator implements Comparator<WptDatabase> {

        @Override
        public int compare(WptDatabase object1, WptDatabase object2) {
            return compareGroups(object1, object2);
        }

        public int compareGroups(WptDatabase object1, WptDatabase object2) {
            // Same object means equal; otherwise String.compareTo on the English names decides.
            // That comparison is case-sensitive, so "Zulu" sorts before "alpha".
            if (object1 == object2)
                return 0;
            String description1 = object1.lookupString(Language.ENGLISH);
            String description2 = object2.lookupString(Language.ENGLISH);
            return description1.compareTo(description2);
        }
    }
}
