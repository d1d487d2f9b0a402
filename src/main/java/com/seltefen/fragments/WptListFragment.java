/*
 * Lists the manager's user group plus the categories of each enabled database, each as a row with
 * its description, the value of getGeocacheCount and a visibility checkbox. The list is rebuilt
 * from WaypointManager on every resume or refreshList call. It is then sorted with shared
 * categories first and by description within each part. Checkbox clicks write visibility straight
 * into the Category bound to the row. dualPane records whether the activity layout holds the
 * waypoint info frame.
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
import com.seltefen.waypoint.Category;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.WptDatabase;

import java.util.ArrayList;
import java.util.Comparator;

public class WptListFragment extends androidx.fragment.app.ListFragment {

    private WaypointManager manager;

    private WaypointAdapter wptadapter;

    private boolean dualPane;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View wptInfoFrame = getActivity().findViewById(ResourceIds.Ids.fragments_WptInfo);
        // True only when the activity layout contains the waypoint info frame.
        dualPane = wptInfoFrame != null;

        manager = WaypointManager.getInstance();

        // Create the adapter to convert the array to views
        ArrayList<Category> allCategories = new ArrayList<Category>();
        // Starts empty; refreshList fills it on resume.
        wptadapter = new WaypointAdapter(getActivity(), ResourceIds.LayoutResources.wptgroups_item, allCategories);
        setListAdapter(wptadapter);
        getListView().setCacheColorHint(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshList();
    }

    /**
     * Replaces the whole adapter content with a fresh build from the manager. It is public, so it
     * can run besides the call in onResume().
     */
    public void refreshList() {
        // Get adapter
        WaypointAdapter adapter = (WaypointAdapter) getListAdapter();
        // The list is rebuilt every time, so a database enabled on the groups screen shows its
        // categories after the next resume.
        ArrayList<Category> allCategories = buildWaypointList();

        // Build array-list
        adapter.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.addAll(allCategories);
        } else {
            for (int i = 0; i < allCategories.size(); i++) {
                adapter.add(allCategories.get(i));
            }
        }
        // Sorting runs after the fill, so build order does not decide display order.
        adapter.sort(new WaypointComparator());
        adapter.notifyDataSetChanged();
    }

    private ArrayList<Category> buildWaypointList() {
        // The singleton is fetched again, so this method does not rely on onActivityCreated having
        // run.
        manager = WaypointManager.getInstance();

        ArrayList<Category> allCategories = new ArrayList<Category>();
        // The user group is always included, whatever the databases' state; the sort decides where
        // it appears.
        allCategories.add(manager.getUserGroup());

        ArrayList<WptDatabase> allDatabases = manager.getDatabases();
        for (WptDatabase database : allDatabases) {
            // Disabled databases add no categories, and an enabled database with no categories
            // adds nothing.
            if (database.isEnabled()) {
                allCategories.addAll(database.getCategories());
            }
        }
        return allCategories;
    }

    private class WaypointViewHolder {
        TextView nameView;
        TextView countView;
        CheckBox checkBox;
    }

    private class WaypointAdapter extends ArrayAdapter<Category> {

        public WaypointAdapter(Context context, int textViewResourceId, ArrayList<Category> items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            WaypointViewHolder holder;

            // Manage view holder
            if (listItem == null) {
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItem = li.inflate(ResourceIds.LayoutResources.wptgroups_item, null);
                holder = new WaypointViewHolder();
                holder.checkBox = (CheckBox) listItem.findViewById(ResourceIds.Ids.wptGroupsCheckBoxGrp);
                holder.nameView = (TextView) listItem.findViewById(ResourceIds.Ids.wptGroupsGrpName);
                holder.countView = (TextView) listItem.findViewById(ResourceIds.Ids.wptGroupsWptCount);
                listItem.setTag(holder);

                // The listener is attached once per inflated row and finds its category through
                // the checkbox tag, which is reset on every bind. Unlike the groups list, it does
                // not redraw; the checkbox already shows its own new state.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        Category category = (Category) cb.getTag();
                        category.setVisible(cb.isChecked());
                    }
                });
            } else {
                holder = (WaypointViewHolder) listItem.getTag();
            }

            // Update view (fill the content)
            Category category = getItem(position);
            // setChecked does not fire the OnClickListener, so binding a row never changes a
            // category's visibility.
            holder.checkBox.setChecked(category.isVisible());
            holder.checkBox.setTag(category);
            holder.nameView.setText(category.getDescription());
            holder.countView.setText(String.valueOf(category.getGeocacheCount()));

            // The text views are kept from taking clicks or focus.
            holder.nameView.setClickable(false);
            holder.nameView.setFocusable(false);
            holder.countView.setClickable(false);
            holder.countView.setFocusable(false);

            return listItem;
        }
    }

    private class WaypointComparator implements Comparator<Category> {

        @Override
        public int compare(Category object1, Category object2) {
            return compareWaypoints(object1, object2);
        }

        public int compareWaypoints(Category object1, Category object2) {
            // Shared categories come first, so a shared "Zeta" sorts above an unshared "Alpha".
            // When both have the same flag, String.compareTo on the descriptions decides, and it
            // is case-sensitive.
            if (object1 == object2)
                return 0;
            boolean assigned1 = object1.isShared();
            boolean assigned2 = object2.isShared();
            if (assigned1 && !assigned2) {
                return -1;
            }
            if (!assigned1 && assigned2) {
                return 1;
            }
            String description1 = object1.getDescription();
            String description2 = object2.getDescription();
            return description1.compareTo(description2);
        }
    }
}
