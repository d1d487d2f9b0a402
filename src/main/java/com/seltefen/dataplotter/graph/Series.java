/*
 * Holds the points of one plotted series in a list and rebuilds or extends it from TimeSeries
 * data, turning each time/value pair into a point. setData replaces the list, prependData inserts
 * a converted block at the front or the end, and mergeData interleaves a second time-ascending
 * sequence. Renderers and a default style are kept alongside the points.
 */
package com.seltefen.dataplotter.graph;

import com.seltefen.dataplotter.DataPlotterFragment.TimeSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Series {

    public Series() {
        points = new ArrayList<>();
    }

    public Series(DataPoint[] data) {
        // Wrapping the fixed-size Arrays.asList view in an ArrayList lets later prependData calls
        // add to it.
        points = new ArrayList<>(Arrays.asList(data));
    }

    public void addRenderer(BaseGraph renderer) {
        renderers.add(renderer);
    }

    public void setData(TimeSeries data) {
        points = toPoints(data);
    }

    /**
     * Needs a non-empty point list and non-empty data. If the new data starts after the first
     * existing point, the block goes to the end; otherwise it goes to the front.
     */
    public void prependData(TimeSeries data) {
        int index = 0;
        if (data.getTime(0) > points.get(0).getX()) {
            index = points.size();
        }
        points.addAll(index, toPoints(data));
    }

    /**
     * A two-pointer merge that assumes both sides ascend by time, with -1 marking an exhausted
     * side. On equal times the existing point's value wins: existing x {1,3} and new x {2,3} give
     * 1, 2, 3, with the 3 taken from the existing list.
     */
    public void mergeData(TimeSeries data) {
        ArrayList<DataPoint> newPoints = new ArrayList<>();
        int right, left;
        left = 0;
        right = 0;
        while (true) {
            long newX = -1;
            if (left < points.size()) {
                newX = points.get(left).getX();
            }
            long otherX = -1;
            if (right < data.size()) {
                otherX = data.getTime(right);
            }

            if (newX == -1 && otherX == -1) {
                break;
            }
            else if (newX == -1) {
                newPoints.add(new BaseGraph.Point2(otherX, data.getValue(right)));
                right++;
            }
            else if (otherX == -1) {
                newPoints.add(new BaseGraph.Point2(newX, points.get(left).getY()));
                left++;
            }
            else if (newX == otherX) {
                newPoints.add(new BaseGraph.Point2(newX, points.get(left).getY()));
                left++;
                right++;
            }
            else if (newX < otherX){
                newPoints.add(new BaseGraph.Point2(newX, points.get(left).getY()));
                left++;
            }
            else {
                newPoints.add(new BaseGraph.Point2(otherX, data.getValue(right)));
                right++;
            }
        }
        points = newPoints;
    }

    private ArrayList<DataPoint> toPoints(TimeSeries data) {
        ArrayList<DataPoint> newPoints = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            newPoints.add(new BaseGraph.Point2(data.getTime(i), data.getValue(i)));
        }

        return newPoints;
    }

    public static class Style {
        public int color = 0xff0077cc;
        public int width = (int)BaseGraph.dpToPxDouble(1.5);
    }

    ArrayList<DataPoint> points;
    final String label = null;
    final Style style = new Style();
    private final List<BaseGraph> renderers = new ArrayList<>();
}
