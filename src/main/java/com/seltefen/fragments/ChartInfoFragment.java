/*
 * Shows one chart's notes as padded white text in a scrolling view. The chart GUID comes from the
 * fragment arguments under "ChartGUID" and is looked up through the shared ChartManager; with no
 * arguments, an empty GUID or no matching chart, the text stays empty.
 */
package com.seltefen.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;

import java.util.UUID;

public class ChartInfoFragment extends androidx.fragment.app.Fragment {

    public ChartInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        ScrollView scroller = new ScrollView(getActivity());
        TextView infoText = new TextView(getActivity());
        // 4 dp is converted to pixels for this screen, so the padding keeps the same physical size
        // on any density.
        int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
        infoText.setPadding(pixels, pixels, pixels, pixels);
        infoText.setTextColor(Color.WHITE);
        scroller.addView(infoText);
        String info = "";
        if (getArguments() != null)
        {
            String gggUID = getArguments().getString("ChartGUID");
            if (gggUID != null && gggUID.length() > 0) {
                // A non-empty string that is not a valid UUID makes UUID.fromString throw.
                ChartNode thisNode = ChartManager.getInstance().findChartByGuid(UUID.fromString(gggUID));
                if (thisNode != null) {
                    info = thisNode.getOwner().getLayer().getInfo().getNotes();
                }
            }
        }
        infoText.setText(info);
        return scroller;
    }
}
