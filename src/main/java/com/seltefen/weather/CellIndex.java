/*
 * Maps a longitude/latitude position to the grid cells whose bounding boxes contain it, for a grid
 * whose points may be irregularly placed. The constructor gives each point a box spanning it and
 * its neighbours one grid step along each axis and diagonally. It then sorts the boxes by west
 * edge, groups them into longitude columns and keeps each column ordered by south edge. findCells
 * uses the column arrays built by the constructor: it binary-searches the column, then the cell,
 * and scans back within the column's tallest span.
 */
package com.seltefen.weather;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class CellIndex implements Serializable {
    double[] lons = null;
    double[] lats = null;

    /**
     * Per-cell box edges, indexed like lons; a NaN in cellMinLon marks a cell with no usable box,
     * and its other three edges are then left at 0.
     */
    double[] cellMinLon = null;
    double[] cellMaxLat = null;
    double[] cellMaxLon = null;
    double[] cellMinLat = null;

    /**
     * Parallel lists: each column's cell indices sorted by cellMinLat, its starting longitude, and
     * the largest latitude span of its cells.
     */
    ArrayList<int[]> columns = null;
    ArrayList<Double> columnLons = null;
    ArrayList<Double> columnSpans = null;

    public CellIndex(double[] lons, double[] lats, int[] cell2gcell, int[] gcell2cell, int gridColumns) {
        this.lons = lons;
        this.lats = lats;


        cellMinLon = new double[lons.length];
        cellMaxLat = new double[lons.length];
        cellMaxLon = new double[lons.length];
        cellMinLat = new double[lons.length];
        // Grid offsets of the three neighbours: next column, next row, and both.
        int[][] diff = {{1, 0}, {0, 1}, {1, 1}};
        for (int mycell = 0; mycell < lons.length; mycell++) {
            double[][] probes = new double[4][2];
            probes[0] = new double[]{lons[mycell], lats[mycell]};
            int myGcell = cell2gcell[mycell];
            int myGcellX = myGcell % gridColumns;
            int myGcellY = myGcell / gridColumns;
            // gcell2cell.length / gridColumns is the row count, so points in the last grid column
            // or row lack the neighbours needed for a box.
            if(myGcellX == gridColumns - 1 || myGcellY == gcell2cell.length / gridColumns - 1) {
                cellMinLon[mycell] = Double.NaN;
                continue;
            }

            double minLon = probes[0][0], maxLat = probes[0][1];
            double maxLon = probes[0][0], minLat = probes[0][1];
            boolean invalid = false;
            for (int i = 1; i < probes.length; i++) {
                int neighbourX = myGcellX + diff[i - 1][0];
                int neighbourY = myGcellY + diff[i - 1][1];
                int neighbour = neighbourY * gridColumns + neighbourX;
                int proberead = gcell2cell[neighbour];
                // -1 means that grid position holds no cell, so the box cannot be closed.
                if (proberead == -1) {
                    invalid = true;
                    break;
                }
                probes[i] = new double[]{lons[proberead], lats[proberead]};
                minLon = Math.min(minLon, lons[proberead]);
                maxLat = Math.max(maxLat, lats[proberead]);
                maxLon = Math.max(maxLon, lons[proberead]);
                minLat = Math.min(minLat, lats[proberead]);
            }
            if (invalid) {
                cellMinLon[mycell] = Double.NaN;
                continue;
            }
            cellMinLon[mycell] = minLon;
            cellMaxLat[mycell] = maxLat;
            cellMaxLon[mycell] = maxLon;
            cellMinLat[mycell] = minLat;
        }

        ArrayList<Integer> orderbylon = new ArrayList<>(cellMinLon.length);
        for (int i = 0; i < cellMinLon.length; i++) orderbylon.add(i);

        // A final local is needed so the anonymous comparator can capture the array.
        final double[] minlons = cellMinLon;
        Log.d("gridindex", "order cell indices by longitude of leftside");
        // Double.compare orders NaN after every number, so all NaN-marked cells end up at the tail
        // and the loop below strips them off.
        Collections.sort(orderbylon, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareIndices((Integer) o, (Integer) o1);
            }

            public int compareIndices(Integer a, Integer b) {
                return Double.compare(minlons[a], minlons[b]);
            }
        });
        Log.d("gridindex", "removing NaN values");
        while (Double.isNaN(cellMinLon[orderbylon.get(orderbylon.size() - 1)])) orderbylon.remove(orderbylon.size() - 1);

        ArrayList<Integer> currentcells = new ArrayList<>();
        columns = new ArrayList<>();
        columnLons = new ArrayList<>();
        columnSpans = new ArrayList<>();
        // lastoverlap is not reset between columns, so a new column's break test compares against
        // the depth left by the previous one.
        int lastoverlap = 0;
        int overlap = 0;
        int i = 0;
        while (i < orderbylon.size()) {
            double mincurlon = cellMinLon[orderbylon.get(i)];
            double maxcurlon = cellMaxLon[orderbylon.get(i)];
            double maxcellspan = 0;
            int j = 0;
            while (j < orderbylon.size()) {
                int curcellindex = orderbylon.get(j);
                double curmin = cellMinLon[curcellindex];
                double curmax = cellMaxLon[curcellindex];
                // Cells lying wholly west of the column's left edge are removed from orderbylon
                // for good, so later columns never visit them again.
                if (curmax <= mincurlon) {
                    orderbylon.remove(j);
                    continue;
                }
                // maxcurlon shrinks to the nearest east edge among the gathered cells.
                maxcurlon = maxcurlon > curmax ? curmax : maxcurlon;
                maxcellspan = maxcellspan < cellMaxLat[curcellindex] - cellMinLat[curcellindex]
                        ? cellMaxLat[curcellindex] - cellMinLat[curcellindex] : maxcellspan;

                // Keeping currentcells ordered by south edge is what the overlap sweep and
                // findCells' binary search rely on.
                insertSorted(currentcells, curcellindex, cellMinLat);
                overlap = countMaxOverlap(currentcells, cellMinLon, cellMaxLat, cellMaxLon, cellMinLat);
                // The column closes once a cell starts east of the nearest east edge and the
                // stacking depth has grown; that cell was already inserted, so it belongs to the
                // closed column.
                if (maxcurlon < curmin && lastoverlap >= 1 && overlap > lastoverlap) break;

                j++;
                lastoverlap = overlap;
            }
            if (currentcells.size() == 0) break;

            int[] newcolumn = new int[currentcells.size()];
            for (int x = 0; x < newcolumn.length; x++) newcolumn[x] = currentcells.get(x);
            columns.add(newcolumn);
            // The west edge of the first cell is the key findCells searches on; the span bounds
            // its backward scan.
            columnLons.add(mincurlon);
            columnSpans.add(maxcellspan);
            currentcells.clear();
            Log.d("gridindex", "SourceKustFijn IndexGridCells collumn added " + newcolumn.length + " " + mincurlon + " " + overlap);
            i = j + 1;
        }
        Log.d("gridindex", "SourceKustFijn IndexGridCells n collumns: " + columns.size());
    }

    /**
     * Binary search for the last position whose key is not greater than the value's, then inserts
     * after it, so equal keys keep arrival order. With keys [1,3,3,5] and a value keyed 3, a ends
     * at 2 and the value goes to index 3.
     */
    private void insertSorted(ArrayList<Integer> list, int value, double[] orderby) {
        int a = -1, b = list.size();
        for(int n = list.size() + 1; n > 1; n = b - a)
            if(orderby[list.get(a + n / 2)] > orderby[value])
                b = a + n / 2;
            else a += n / 2;
        list.add(a + 1, value);
    }

    /**
     * Sweeps cells in south-edge order, keeping in count those whose north edge lies above the
     * current south edge. The largest count is the number of boxes stacked at one latitude. Boxes
     * spanning 0–2, 1–3 and 2.5–4 give 2.
     */
    private int countMaxOverlap(ArrayList<Integer> cells, double[] minlon, double[] maxlat, double[] maxlon, double[] minlat) {
        ArrayList<Integer> count = new ArrayList<>();
        int maxovl = 0;
        for (int i = 0; i < cells.size(); i++) {
            int cell = cells.get(i);
            count.add(cell);
            double mincurlat = minlat[cell];
            int k = 0;
            // The last entry is the cell just added, so the loop stops before it.
            while (k < count.size() - 1)
                if (maxlat[count.get(k)] <= mincurlat) count.remove(k);
                else k++;
            if (count.size() > maxovl) maxovl = count.size();
        }
        return maxovl;
    }

    public ArrayList<Integer> findCells(double mylon, double mylat) {
        ArrayList<Integer> result = new ArrayList<>();
        // Binary search leaves a at the last column whose start is at or west of mylon, or -1 if
        // none. With starts [0,5,10] and mylon 7, a ends at 1.
        int a = -1, b = columns.size();
        for(int n = columns.size() + 1; n > 1; n = b - a) {
            if (columnLons.get(a + n / 2) > mylon) b = a + n / 2;
            else a += n / 2;
        }
        if(a == -1)
            return result;
        int columnIndex = a;
        int[] column = columns.get(columnIndex);
        a = -1;
        b = column.length;
        // The same search inside the column finds the last cell whose south edge is at or below
        // mylat.
        for(int n = column.length + 1; n > 1; n = b - a)
            if(cellMinLat[column[a + n / 2]] > mylat)
                b = a + n / 2;
            else a += n / 2;
        if(a == -1)
            return result;
        // Earlier cells have lower south edges. Once a south edge plus the column's largest span
        // is below mylat, no earlier box can reach it.
        for(int i = a; i >= 0; i--) {
            int cellIndex = column[i];
            if(cellMinLat[cellIndex] + columnSpans.get(columnIndex) < mylat)
                break;
            // Half-open edges mean a point on a shared border matches only the box starting there.
            if(mylon >= cellMinLon[cellIndex] && mylon < cellMaxLon[cellIndex] && mylat >= cellMinLat[cellIndex] && mylat < cellMaxLat[cellIndex])
                result.add(cellIndex);
        }
        return result;
    }
}
