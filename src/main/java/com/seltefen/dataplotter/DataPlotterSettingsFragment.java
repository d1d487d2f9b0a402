/*
 * Builds the data plotter settings screen with one expandable list per selection tree: tides,
 * which is skipped when the host is in meteogram mode, and meteo, each under a text header. Saved
 * checked states are loaded from a private preferences file into the shared static trees on
 * DataPlotterActivity. Each list is then given its tree's top-level children, and onPause writes
 * both trees back. SeriesAdapter shows each group as a label whose icon reflects whether any child
 * is checked. Each child is a checkbox that writes its state straight into its node and refreshes
 * the group icon.
 */
package com.seltefen.dataplotter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;

public class DataPlotterSettingsFragment extends Fragment {

    private LinearLayout contentLayout;

    /**
     * Indent in dp per tree level. A list's left margin is dpToPx(indentStep) times its root's
     * level, so a root at level 2 is shifted by 80dp and one at level 0 not at all.
     */
    final int indentStep = 40;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a DataPlotterSettings or this cast throws ClassCastException;
        // the preferences and the meteogram flag both come from it.
        settings = (DataPlotterSettings) getActivity();
        // The same file is read here and written in onPause, so checked selections persist between
        // visits to this screen.
        preferences = settings.getSharedPreferences("Seltefen.Navigation.DataPlotter", Context.MODE_PRIVATE);

        View view = inflater.inflate(R.layout.fragment_dataplotter_settings, null);
        contentLayout = view.findViewById(R.id.dataplotter_settings_layout);
        Resources resources = settings.getResources();
        // In meteogram mode the tides header and list are left out, and only the meteo section
        // follows.
        if (!settings.isMeteogram) {
            contentLayout.addView(createHeader(resources.getString(R.string.tides), 0));

            ExpandableListView listView = new ExpandableListView(getActivity());
            listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams)listView.getLayoutParams()).setMargins(DisplayUtils.dpToPx(indentStep) * DataPlotterActivity.tidesRoot.level, 0, 0, 0);
            SeriesAdapter adapter = new SeriesAdapter();
            listView.setAdapter(adapter);
            // Saved checks are loaded into the tree before the adapter gets its groups, so the
            // first rendered rows already show the stored state.
            DataPlotterActivity.loadSelections(preferences, DataPlotterActivity.tidesRoot);
            ((SeriesAdapter)listView.getExpandableListAdapter()).groups = DataPlotterActivity.tidesRoot.children;
            contentLayout.addView(listView);
        }
        contentLayout.addView(createHeader(resources.getString(R.string.meteo), 0));

        ExpandableListView listView = new ExpandableListView(getActivity());
        listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).setMargins(DisplayUtils.dpToPx(indentStep) * DataPlotterActivity.meteoRoot.level, 0, 0, 0);
        SeriesAdapter adapter = new SeriesAdapter();
        listView.setAdapter(adapter);
        DataPlotterActivity.loadSelections(preferences, DataPlotterActivity.meteoRoot);
        ((SeriesAdapter)listView.getExpandableListAdapter()).groups = DataPlotterActivity.meteoRoot.children;
        contentLayout.addView(listView);

        return view;
    }

    /**
     * Indents 30dp per level, a different step from indentStep; both callers pass 0, so headers
     * sit flush left.
     */
    private TextView createHeader(String text, int level) {
        TextView header = new TextView(getActivity());
        header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)header.getLayoutParams()).setMargins(DisplayUtils.dpToPx(30) * level,0, 0, 0);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
        header.setTextColor(Color.WHITE);
        header.setText(text);
        return header;
    }

    private SharedPreferences preferences;
    private DataPlotterSettings settings;

    @Override
    public void onPause() {
        // Both trees are written even in meteogram mode, where this fragment did not load the
        // tides tree.
        DataPlotterActivity.saveSelections(preferences, DataPlotterActivity.tidesRoot);
        DataPlotterActivity.saveSelections(preferences, DataPlotterActivity.meteoRoot);
        super.onPause();
    }

    /**
     * Adapts one level of selection nodes: groups are the nodes passed in, and children are each
     * group's own children, with positions used as ids.
     */
    public class SeriesAdapter extends BaseExpandableListAdapter {

        /**
         * Starts empty, so the list shows nothing until onCreateView assigns a tree's child list.
         */
        public ArrayList<DataPlotterActivity.SelectionNode> groups = new ArrayList<>();

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public DataPlotterActivity.SelectionNode getGroupItem(int groupPosition) {
            return groups.get(groupPosition);
        }

        public DataPlotterActivity.SelectionNode getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            DataPlotterActivity.SelectionNode node = getGroupItem(groupPosition);

            // A new row is a LinearLayout with 5dp top padding. A recycled row is emptied instead,
            // so every bind builds a fresh TextView.
            if (convertView == null) {
                convertView = new LinearLayout(getActivity());
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                convertView.setPadding(0, DisplayUtils.dpToPx(5), 0, 0);
            }
            else {
                ((LinearLayout)convertView).removeAllViews();
            }

            TextView textView = new TextView(getActivity());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
            textView.setTextColor(Color.WHITE);
            ((LinearLayout)convertView).addView(textView);

            // The leading space separates the label text from the icon drawn at its left.
            String text = " " + node.toString();
            textView.setText(text);

            // The label is kept on the node so that updateGroupIcon, called from child checkbox
            // listeners, can swap its icon without rebinding the group row.
            node.labelView = textView;
            updateGroupIcon(node);

            return convertView;
        }

        /**
         * Shows the radio-style drawable when at least one child is checked and the plain checkbox
         * otherwise; a group with no children always gets the plain one. node.labelView must
         * already be set by getGroupView.
         */
        public void updateGroupIcon(DataPlotterActivity.SelectionNode node) {
            boolean checked = false;
            for (int i = 0; i < node.children.size(); i++) {
                if (node.children.get(i).checked) {
                    checked = true;
                    break;
                }
            }
            Drawable drawable;
            if (checked) {
                drawable = getResources().getDrawable(R.drawable.checkbox_radio);
                node.labelView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            else {
                drawable = getResources().getDrawable(R.drawable.checkbox);
                node.labelView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final DataPlotterActivity.SelectionNode child = getChildItem(groupPosition, childPosition);

            // Child rows are padded 40dp from the left so they sit under their group label.
            if (convertView == null) {
                convertView = new FrameLayout(getActivity());
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                convertView.setPadding(DisplayUtils.dpToPx(40), 0, 0, 0);
            }
            else {
                ((ViewGroup)convertView).removeAllViews();
            }

            FrameLayout layout = (FrameLayout)convertView;

            CheckBox cb = new CheckBox(getActivity());
            cb.setText(child.toString());
            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
            cb.setTextColor(Color.WHITE);
            cb.setButtonDrawable(R.drawable.btn_checkbox);
            // The state is set before the listener is attached, so binding a row does not fire
            // onCheckedChanged or rewrite the node.
            cb.setChecked(child.checked);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // The instance initializer below fills these fields once, from the row's positions
                // at creation, fixing which nodes this checkbox edits.
                final DataPlotterActivity.SelectionNode group;
                final DataPlotterActivity.SelectionNode node;
                final SeriesAdapter adapter;

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the new state into the shared tree node, updates the parent's icon
                    // and asks the list to redraw its rows.
                    node.checked = isChecked;
                    updateGroupIcon(group);
                    adapter.notifyDataSetChanged();
                }

                {
                    group = getGroupItem(groupPosition);
                    node = getChildItem(groupPosition, childPosition);
                    adapter = SeriesAdapter.this;
                }
            });
            layout.addView(cb);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
