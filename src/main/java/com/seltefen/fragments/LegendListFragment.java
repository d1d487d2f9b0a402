/*
 * Shows a chart's legend as a flat list built from a tree of sections. onActivityCreated finds the
 * chart by the "ChartGUID" argument, loads a LegendFile from the chart directory using the file
 * name held in the layer info's author field, then walks the section tree in pre-order through
 * addLegendEntry. Each section is given a LegendType from its parent, index and block count.
 * LegendAdapter builds every row in code from that type and reads bitmaps by section index from
 * the same loaded LegendFile. Text is shown in Dutch when the device language is "nl" and in
 * English otherwise, and no row is clickable.
 */
package com.seltefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;
import com.seltefen.chart.ChartStorage;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Languages;
import com.seltefen.util.LegendFile;
import com.seltefen.util.MediaFile;
import com.seltefen.util.Section;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class LegendListFragment extends androidx.fragment.app.ListFragment {
    private enum LegendType {MAIN, SUB, HEADER, HEADERITEM, ITEM}

    /**
     * Holds the loaded legend; the adapter reads bitmaps from it while drawing, so it must be
     * loaded before the adapter is set.
     */
    LegendFile legendLoader = null;
    /**
     * Sections flattened in pre-order, so list positions match adapter positions one to one.
     */
    ArrayList<LegendEntry> legendEntries = new ArrayList<LegendEntry>();

    private class LegendEntry {
        LegendType type;

        Section item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ListView listView = getListView();
        listView.setCacheColorHint(0);

        ChartNode chart = ChartManager.getInstance().findChartByGuid(getChartGuid());

        ChartStorage cstorage = ChartStorage.getInstance();
        MediaFile lfile = new MediaFile(cstorage.getChartDir(), chart.getOwner().getLayer().getInfo().getAuthor());

        legendLoader = new LegendFile();
        try {
            // A failed load is printed, not rethrown, and the index is read from the loader either
            // way.
            legendLoader.load(lfile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Section rootSection = legendLoader.getIndex();
        // The root section itself is not listed; each of its children starts a recursion with a
        // null parent, which is what makes it eligible for MAIN.
        for (int i = 0; i < rootSection.getChildren().size(); i++) {
            Section child = rootSection.getChildren().get(i);
            addLegendEntry(null, child);
        }

        LegendAdapter adapter = new LegendAdapter(getActivity(), ResourceIds.LayoutResources.legend_item, legendEntries);
        setListAdapter(adapter);

    }

    private UUID getChartGuid() {
        final Bundle args = getArguments();
        String gStr;

        if (args != null) {
            gStr = getArguments().getString("ChartGUID");
            return (gStr != null && gStr.length() > 0 ? UUID.fromString(gStr) : null);
        }
        return null;
    }

    private void addLegendEntry(Section parent, Section section) {
        // Checked in order: index -1 with no blocks is MAIN at the top level (null parent) and SUB
        // below it; index -1 with blocks is HEADER; index 0 or more with more than one block is
        // HEADERITEM; anything else is ITEM. For example, index 3 with 2 blocks is HEADERITEM, and
        // index 3 with 1 block is ITEM.
        LegendType entryType =
                parent == null && section.getIndex() == -1 && section.getBlockCount() == 0 ? LegendType.MAIN : (
                        section.getIndex() == -1 && section.getBlockCount() == 0 ? LegendType.SUB :
                                section.getIndex() == -1 && section.getBlockCount() > 0 ? LegendType.HEADER :
                                        section.getIndex() > -1 && section.getBlockCount() > 1 ? LegendType.HEADERITEM : LegendType.ITEM);

        LegendEntry entry = new LegendEntry();
        entry.type = entryType;
        entry.item = section;
        // The entry is added before its children, so a header always comes before the items nested
        // under it.
        legendEntries.add(entry);

        for (int i=0; i < section.getChildren().size(); i++) {
            Section child = section.getChildren().get(i);
            addLegendEntry(section, child);
        }
    }

    private class LegendAdapter extends ArrayAdapter<LegendEntry> {
        private Languages.Language language = Languages.Language.ENGLISH;

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        public LegendAdapter(Context context, int r, ArrayList<LegendEntry> items) {
            super(context, r, items);

            String locale = Locale.getDefault().getLanguage();
            // Only a language code of "nl" switches to Dutch; every other locale keeps English.
            if (locale.equalsIgnoreCase("nl")) {
                language = Languages.Language.DUTCH;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LegendEntry legendEntry = (LegendEntry)LegendListFragment.this.legendEntries.get(position);
            // A new RelativeLayout is built on every call and convertView is not reused, so rows
            // of different types never share a view.
            RelativeLayout ll = new RelativeLayout(getContext());

            ll.setClickable(false);
            ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            ll.setPadding(10,5,10,5);

            switch (legendEntry.type) {
                case MAIN: {
                    TextView tv1 = new TextView(getContext());
                    tv1.setClickable(false);
                    tv1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv1.setText(legendEntry.item.getAttributes().getText(language));
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv1.setTextColor(getResources().getColor(ResourceIds.Color2.white));

                    ll.addView(tv1);
                    break;
                }

                case SUB: {
                    TextView tv1 = new TextView(getContext());
                    tv1.setText(legendEntry.item.getAttributes().getText(language));
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv1.setTextColor(getResources().getColor(ResourceIds.Color2.white));

                    ll.addView(tv1);
                    break;
                }

                case HEADER: {
                    int count = legendEntry.item.getBlockCount();
                    for (int i=0; i<count; i++) {
                        TextView tv1 = new TextView(getContext());
                        // Ids start at 1 so that column i can be placed RIGHT_OF the id i of the
                        // previous column; for example, the third column gets id 3 and sits to the
                        // right of id 2.
                        tv1.setId(i+1);
                        if (i==0) {
                            // The first and middle columns are 150 dp wide and the last one wraps
                            // its content, so all columns line up across rows.
                            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(150), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            tv1.setLayoutParams(tvParams);
                        } else {
                            RelativeLayout.LayoutParams tvParams;
                            if (i == count - 1) {
                                tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            } else {
                                tvParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(150), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            }
                            tvParams.addRule(RelativeLayout.RIGHT_OF, i);
                            tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            tv1.setLayoutParams(tvParams);
                        }

                        tv1.setText(legendEntry.item.getBlockAttributes(i).getText(language));
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv1.setTextColor(getResources().getColor(ResourceIds.Color2.white));

                        ll.addView(tv1);
                    }
                    break;
                }

                case HEADERITEM: {
                    if (legendEntry.item.getParent() != null) {
                        // Columns follow the parent header's block count, so each item lines up
                        // under its header. Column 0 is the item's bitmap and column i shows block
                        // i-1; with 3 parent blocks that gives the image, block 0 and block 1.
                        int count = legendEntry.item.getParent().getBlockCount();
                        for (int i=0; i<count; i++) {
                            if (i==0 && legendEntry.item.getIndex() > -1) {
                                ImageView iv = new ImageView(getContext());
                                iv.setAdjustViewBounds(true); // keep the aspect ratio of the drawable
                                // The bitmap is looked up in the loaded legend by this section's
                                // index.
                                iv.setImageBitmap(LegendListFragment.this.legendLoader.getBitmap(legendEntry.item.getIndex()));
                                iv.setId(i+1);

                                RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(150), RelativeLayout.LayoutParams.WRAP_CONTENT);
                                ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                iv.setLayoutParams(ivParams);
                                ll.addView(iv);
                            } else {
                                if (i-1 >= 0) {
                                    TextView tv1 = new TextView(getContext());
                                    tv1.setId(i+1);
                                    if (i>0) {
                                        RelativeLayout.LayoutParams tvParams;
                                        if (i == count-1) {
                                            tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        } else {
                                            tvParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(150), RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        }
                                        tvParams.addRule(RelativeLayout.RIGHT_OF, i);
                                        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        tv1.setLayoutParams(tvParams);
                                    } else {
                                        RelativeLayout.LayoutParams tvParams;
                                        if (i == count-1) {
                                            tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        } else {
                                            tvParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(150), RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        }
                                        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        tv1.setLayoutParams(tvParams);
                                    }
                                    // Text is shifted by one column because column 0 holds the
                                    // image.
                                    tv1.setText(legendEntry.item.getBlockAttributes(i-1).getText(language));
                                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    tv1.setTextColor(getResources().getColor(ResourceIds.Color2.white));

                                    ll.addView(tv1);
                                }
                            }
                        }
                    }
                    break;
                }

                case ITEM: {
                    ImageView iv = new ImageView(getContext());
                    iv.setImageBitmap(LegendListFragment.this.legendLoader.getBitmap(legendEntry.item.getIndex()));
                    // The fixed resource ids only need to be unique inside this row so the text
                    // can be placed RIGHT_OF the image.
                    iv.setId(ResourceIds.Ids.chartlegend1);

                    RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(150), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    iv.setLayoutParams(ivParams);
                    ll.addView(iv);

                    TextView tv2 = new TextView(getContext());
                    tv2.setId(ResourceIds.Ids.chartlegend2);
                    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tvParams.addRule(RelativeLayout.RIGHT_OF, iv.getId());
                    tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    tv2.setLayoutParams(tvParams);
                    // An ITEM row shows only the text of its first block beside the image.
                    tv2.setText(legendEntry.item.getBlockAttributes(0).getText(language));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv2.setTextColor(getResources().getColor(ResourceIds.Color2.white));

                    ll.addView(tv2);
                    break;
                }
            }

            return ll;
        }
    }
}
