/*
 * Turns a gridded weather field into contour lines and into a coloured raster for the map view.
 * buildLines samples the grid at a stride matching the screen scale, finds where each level
 * boundary crosses cell edges and diagonals (collectCrossings, through offsetSegments and
 * splitSegments), pairs crossings inside each triangle into segments (pairSegments) and chains
 * them into polylines stored with their levels in the shared lines and levels lists
 * (chainSegments). buildContourPath then turns one such polyline into a smoothed screen Path and
 * records a label position. drawOnCanvas separately samples the grid through the subclass's
 * valueAt, interpolates each cell bilinearly and colours it with colorFor before drawing one
 * bitmap. buildLines must run, with intervals set, before lines and levels are read.
 */
package com.seltefen.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import com.seltefen.map.view.MapView;
import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Subclasses supply valueAt and the intervals array; grid, scaleX, scaleY and host are inherited,
 * since this class does not declare them.
 */
public abstract class IsoLinesLayer extends MeteoLayer {
    /**
     * Largest and smallest shifted sample of the last buildLines pass; only the interval choice
     * reads them, and minValue uses -1 to mean not yet set.
     */
    private double maxValue;
    private double minValue;
    /**
     * Approximate screen spacing between aggregated samples in buildLines; divided by the scale to
     * get the grid stride.
     */
    int cellSize = 20;
    /**
     * Candidate level steps, tried in order; buildLines takes the first one giving fewer than six
     * steps across the value range, so it must be assigned before then, and listing the steps
     * ascending makes that the smallest such step.
     */
    int[] intervals = null;
    /**
     * Polylines of micro-degree {lon, lat} points; levels holds each line's level at the same
     * index, so both lists must always be changed together.
     */
    ArrayList<ArrayList<int[]>> lines;
    ArrayList<Long> levels;

    public IsoLinesLayer(MeteoOverlay host, String name, MeteoTidesSource tSource) {
        super(host, name, tSource);
    }

    /**
     * Rebuilds lines and levels for the current view from data type t, with every sample shifted
     * down by num before contouring and the shift added back into the stored levels. The steps run
     * in a fixed order: choose the visible stride and window, fill the aggregated map, pick the
     * level step, collect edge crossings, then chain them.
     */
    void buildLines(MeteoTidesSource.DataType t, int num) {
        levels = new ArrayList<Long>();
        lines = new ArrayList<ArrayList<int[]>>();

        ArrayList<int[]> points = new ArrayList<int[]>();
        ArrayList<Long> pointsLevel = new ArrayList<Long>();

        // create an aggregated grid for the current view
        int incWidth = (int) (this.cellSize / this.scaleX) + 1;
        // Stride in grid samples, at least 1: with cellSize 20 and a scale of 4 it is 20 / 4 + 1 =
        // 6, so every sixth column or row is sampled.
        int incHeight = (int) (this.cellSize / this.scaleY) + 1;
        int xwidth = 0;
        int xstart = -1;
        // Counts the sampled columns whose longitude, widened by grid.minLongitude times the
        // stride, overlaps the view; later indexing assumes these form one run starting at xstart.
        // With none, xstart stays -1 and xwidth 0.
        for (int x = 0; x < grid.gridWidth; x += incWidth) {

            // Unlike drawOnCanvas, this does not call 'DisplayUtils.normalizeLongitude'.
            if ((grid.longitudes[x] + grid.minLongitude * incWidth >= this.host.drawer.geoBounds.minLon)
                    && (grid.longitudes[x] - grid.minLongitude * incWidth <= this.host.drawer.geoBounds.maxLon)) {

                if (xstart == -1) xstart = x;
                xwidth++;
            }
        }

        int yheight = 0;
        int ystart = -1;
        // Same test for rows, widened by grid.maxLongitude times the stride and checked against
        // the view's latitude bounds.
        for (int y = 0; y < grid.gridHeight; y += incHeight) {
            if ((grid.latitudes[y] + grid.maxLongitude * incHeight >= this.host.drawer.geoBounds.minLat)
                    && (grid.latitudes[y] - grid.maxLongitude * incHeight <= this.host.drawer.geoBounds.maxLat)) {

                if (ystart == -1) ystart = y;
                yheight++;
            }
        }

        // Row-major map of the sampled window, xwidth entries per row; index i maps back to grid
        // column xstart + (i % xwidth) * incWidth and row ystart + (i / xwidth) * incHeight.
        float[] aggrMap = new float[xwidth * yheight];

        this.maxValue = 0;
        this.minValue = -1;

        for (int i = 0; i < xwidth * yheight; i++) {
            int x = xstart + (i % xwidth) * incWidth;
            int y = ystart + (i / xwidth) * incHeight;

            // Invalid grid indices get the marker -8388609, which collectCrossings checks so that
            // no edge touching them produces crossings.
            if (grid.isIndexValid(x + y * grid.gridWidth)) {
                // Samples are stored shifted down by num; chainSegments adds num back into each
                // level.
                aggrMap[i] = grid.getInterpolatedValue(t, x + y * grid.gridWidth) - num;
                this.maxValue = Math.max(this.maxValue, aggrMap[i]);
                this.minValue = (this.minValue == -1) ? aggrMap[i] : Math.min(this.minValue, aggrMap[i]);
            } else
                aggrMap[i] = -8388609;
        }

        // pick the level step
        int interval = 1;
        // Example with intervals {1, 2, 5, 10} and a range of 23: 23 and 11.5 fail, 23 / 5 = 4.6
        // is below 6, so the step is 5. If no entry qualifies, the last one stays chosen.
        for (int l = 0; l < this.intervals.length; l++) {
            interval = this.intervals[l];
            if ((maxValue - minValue) / interval < 6) break;
        }


        /*
         * Get the isoline paths which are parallel to the vertical and horizontal sides of the grid's cells.
         */
        SparseArray<Crossing[]> hEntries = new SparseArray<Crossing[]>();
        // Crossings are keyed by the row-major index of the edge's first sample: h for the edge to
        // the right neighbour, v for the edge to the sample below, d for the diagonal to the
        // lower-right sample.
        SparseArray<Crossing[]> vEntries = new SparseArray<Crossing[]>();
        SparseArray<Crossing[]> dEntries = new SparseArray<Crossing[]>();
        collectCrossings(xstart, incWidth, incHeight, xwidth, ystart, yheight, aggrMap, interval, hEntries, vEntries, dEntries);
        // Segments are collected in points as consecutive start and end pairs, with pointsLevel
        // holding one level per pair.
        chainSegments(num, points, pointsLevel, xwidth, yheight, hEntries, vEntries, dEntries);
    }

    /**
     * Splits each aggregated cell along its top-left to bottom-right diagonal into two triangles,
     * pairs equal-level crossings on each triangle's edges into segments, then grows polylines
     * from the segments and finally joins polylines that meet end to end. lines and levels must be
     * fresh lists when it starts.
     */
    private void chainSegments(int num, ArrayList<int[]> points, ArrayList<Long> pointsLevel, int xwidth, int yheight, SparseArray<Crossing[]> hEntries, SparseArray<Crossing[]> vEntries, SparseArray<Crossing[]> dEntries) {
        /*
         * Connect segments to paths.
         */
        for (int y = 0; y < yheight - 1; y++) {
            for (int x = 0; x < xwidth - 1; x++) {
                // Upper-right triangle: the cell's top edge, its right edge (the vertical edge
                // keyed at x + 1) and the diagonal.
                int gridIdxC = y * xwidth + x;
                if (hEntries.get(gridIdxC) != null || vEntries.get(gridIdxC + 1) != null || dEntries.get(gridIdxC) != null)
                    pairSegments(points, pointsLevel, new Crossing[][]{hEntries.get(gridIdxC, new Crossing[0]), vEntries.get(gridIdxC + 1, new Crossing[0]), dEntries.get(gridIdxC, new Crossing[0])});

                // Lower-left triangle: the diagonal, the bottom edge (horizontal edge of the next
                // row) and the left edge.
                int gridIdxN = (y + 1) * xwidth + x;
                if (hEntries.get(gridIdxN) != null || vEntries.get(gridIdxC) != null || dEntries.get(gridIdxC) != null)
                    pairSegments(points, pointsLevel, new Crossing[][]{dEntries.get(gridIdxC, new Crossing[0]), hEntries.get(gridIdxN, new Crossing[0]), vEntries.get(gridIdxC, new Crossing[0])});
            }
        }

        // Each pair s, s + 1 extends the first line with an end point equal to one of its ends,
        // and its level sits at s / 2. Only current ends are compared, so lines that one segment
        // would bridge stay apart until the merge pass below.
        for (int s = 0; s < points.size(); s += 2) {
            boolean pathExists = false;
            for (ArrayList<int[]> l : lines) {
                int[] pointS = points.get(s);
                int[] pointE = points.get(s + 1);
                int[] pathS = l.get(0);
                int[] pathE = l.get(l.size() - 1);
                if (isSamePoint(pointS, pathS)) {
                    l.add(0, pointE);
                    pathExists = true;
                    break;
                }
                if (isSamePoint(pointS, pathE)) {
                    l.add(pointE);
                    pathExists = true;
                    break;
                }
                if (isSamePoint(pointE, pathS)) {
                    l.add(0, pointS);
                    pathExists = true;
                    break;
                }
                if (isSamePoint(pointE, pathE)) {
                    l.add(pointS);
                    pathExists = true;
                    break;
                }
            }

            // A new line gets its level back in original units times 1000000: a shifted crossing
            // at 5 (5000000) with num 1000 becomes 5000000 + 1000000000, that is 1005 in
            // micro-units.
            if (!pathExists) {
                ArrayList<int[]> l = new ArrayList<int[]>();
                l.add(points.get(s));
                l.add(points.get(s + 1));
                lines.add(l);
                levels.add(pointsLevel.get(s / 2) + num * 1000000L);
            }
        }

        /*
         * Connect paths which are linked to the same path.
         */
        for (int p = 0; p < lines.size() - 1; p++) {
            // merge this path into the first later path sharing an end point
            ArrayList<int[]> pathP = lines.get(p);

            // The merged result always ends up at index p2 and slot p is emptied, so a later p2
            // can absorb it again; levels keeps p2's entry, so both lists stay aligned.
            for (int p2 = p + 1; p2 < lines.size(); p2++) {
                ArrayList<int[]> pathP2 = lines.get(p2);
                // Shared start points: pathP's remaining points are pushed to the front one by
                // one, which reverses them; [a,b,c] with [a,d] gives [c,b,a,d].
                if (isSamePoint(pathP.get(0), pathP2.get(0))) {
                    for (int q = 1; q < pathP.size(); q++) pathP2.add(0, pathP.get(q));
                    pathP.clear();
                    break;
                }

                // pathP2 ends where pathP starts: the duplicate point is dropped and pathP is
                // appended in its own order.
                if (isSamePoint(pathP.get(0), pathP2.get(pathP2.size() - 1))) {
                    pathP2.remove(pathP2.size() - 1);
                    pathP2.addAll(pathP);
                    pathP.clear();
                    break;
                }

                // pathP ends where pathP2 starts: the joined list is pathP then pathP2, stored at
                // p2, and slot p gets a new empty list instead of clearing the list now held at
                // p2.
                if (isSamePoint(pathP.get(pathP.size() - 1), pathP2.get(0))) {
                    pathP.remove(pathP.size() - 1);
                    pathP.addAll(pathP2);
                    lines.set(p2, pathP);
                    lines.set(p, new ArrayList<int[]>());
                    break;
                }

                // Shared end points: pathP is appended backwards without its last point; [a,b,c]
                // with [d,c] gives [d,c,b,a].
                if (isSamePoint(pathP.get(pathP.size() - 1), pathP2.get(pathP2.size() - 1))) {
                    for (int q = pathP.size() - 2; q >= 0; q--) pathP2.add(pathP.get(q));
                    pathP.clear();
                    break;
                }
            }
        }
        // Drops emptied and single-point lines together with the level at the same index; p only
        // advances when nothing was removed.
        for (int p = 0; p < lines.size(); ) {
            if (lines.get(p).size() <= 1) {
                lines.remove(p);
                levels.remove(p);
                continue;
            }
            p++;
        }
    }

    /**
     * Scans every aggregated sample and, for its right, lower and lower-right neighbours, stores
     * the crossings of all level boundaries between the two values, positioned in micro-degrees.
     * An edge is skipped when either end holds the invalid marker or both values lie in the same
     * band of width interval.
     */
    private void collectCrossings(int xstart, int incWidth, int incHeight, int xwidth, int ystart, int yheight, float[] aggrMap, int interval, SparseArray<Crossing[]> hEntries, SparseArray<Crossing[]> vEntries, SparseArray<Crossing[]> dEntries) {
        // create an isoline parallel to the horizontal sides of the grid's cells
        long scale = 1000000 * interval;

        for (int y = 0; y < yheight; y++) {
            for (int x = 0; x < xwidth; x++) {
                int gridIdx = (y * xwidth) + x;
                // Positions are converted to micro-degrees and truncated to int, the same units
                // the polylines use.
                int lon0 = (int) (grid.longitudes[xstart + incWidth * x] * 1000000);
                int lat0 = (int) (grid.latitudes[ystart + incHeight * y] * 1000000);

                float value1 = aggrMap[gridIdx];
                if (x < xwidth - 1) {
                    // isoline parallel to the horizontal sides
                    int lon1 = (int) (grid.longitudes[xstart + incWidth * (x + 1)] * 1000000);
                    float value2 = aggrMap[gridIdx + 1];
                    // Example with interval 5: values 3 and 12 fall in bands 0 and 2, so crossings
                    // at 5 and 10 are stored; values 6 and 9 share band 1 and store nothing.
                    if ((value1 != -8388609) && (value2 != -8388609) && (Math.floor((value1) / interval) != Math.floor((value2) / interval)))
                        hEntries.append(gridIdx, interpolateSegments(value1, value2, scale, new int[]{lon0, lat0}, new int[]{lon1, lat0}));
                }

                if (y < yheight - 1) {
                    // isoline parallel to the vertical sides
                    int lat1 = (int) (grid.latitudes[ystart + incHeight * (y + 1)] * 1000000);

                    float value2 = aggrMap[gridIdx + xwidth];
                    if ((value1 != -8388609) && (value2 != -8388609) && (Math.floor((value1) / interval) != Math.floor((value2) / interval)))
                        vEntries.append(gridIdx, interpolateSegments(value1, value2, scale, new int[]{lon0, lat0}, new int[]{lon0, lat1}));
                }

                if ((x < xwidth - 1) && (y < yheight - 1)) {
                    int lon1 = (int) (grid.longitudes[xstart + incWidth * (x + 1)] * 1000000);
                    int lat1 = (int) (grid.latitudes[ystart + incHeight * (y + 1)] * 1000000);

                    // isoline diagonal to the sides of the cell from {x,y} to {x+1,y+1}
                    float value2 = aggrMap[gridIdx + xwidth + 1];
                    if ((value1 != -8388609) && (value2 != -8388609) && (Math.floor((value1) / interval) != Math.floor((value2) / interval)))
                        dEntries.append(gridIdx, interpolateSegments(value1, value2, scale, new int[]{lon0, lat0}, new int[]{lon1, lat1}));
                }
            }
        }
    }

    /**
     * Crossings for plain band boundaries only: no reserved list and a negative split.
     */
    private static Crossing[] interpolateSegments(float v0, float v1, long scale, int[] geo0, int[] geo1) {
        return offsetSegments(v0, v1, scale, null, -1, geo0, geo1);
    }

    /**
     * Computes the crossings with splitSegments and places each non-null one at fraction p /
     * 1000000 along geo0 to geo1. Example: p = 500000 between longitudes 10000000 and 12000000
     * gives 11000000.
     */
    protected static Crossing[] offsetSegments(float v0, float v1, long scale, int[] reserved, long split, int[] geo0, int[] geo1) {
        Crossing[] crossings = splitSegments(v0, v1, scale, reserved, split);
        for (Crossing crossing : crossings) {
            if (crossing != null) {
                crossing.lon = (int) ((geo0[0] * (1000000l - crossing.p) / 1000000l) + ((long) geo1[0] * crossing.p / 1000000l));
                crossing.lat = (int) ((geo0[1] * (1000000l - crossing.p) / 1000000l) + ((long) geo1[1] * crossing.p / 1000000l));
            }
        }
        return crossings;
    }

    /**
     * Returns one crossing per band boundary passed between v0 and v1, ordered from v0 towards v1,
     * plus a crossing at split in the last slot when split is non-negative and lies strictly
     * between them. Boundaries rejected by reserved or equal to split stay as null entries, so
     * callers must skip nulls.
     */
    private static Crossing[] splitSegments(float v0, float v1, long scale, int[] reserved, long split) {
        boolean splitRequired = split >= 0;

        // Values become micro-units, truncated toward zero.
        long g0 = (long) (v0 * 1000000);
        long g1 = (long) (v1 * 1000000);

        /*
         * When a split is required, skip segments outside the bounds of reserved
         * that do not reach the split value.
         */
        if (reserved != null) {
            if ((Math.max(g0, g1) < (reserved[0] * 1000000) - scale) ||
                    (Math.min(g0, g1) > (reserved[reserved.length - 1] * 1000000) + scale)) {
                if (splitRequired && ((Math.max(g0, g1) < split) || (Math.min(g0, g1) > split))) {
                    return new Crossing[0];
                }
            }
        }

        // the split value lies strictly inside the segment
        Crossing splitCrossing = null;
        // p is the fraction along the segment, in millionths, at which the value equals split.
        if (splitRequired && Math.max(g0, g1) > split && Math.min(g0, g1) < split) {
            splitCrossing = new Crossing();
            splitCrossing.p = (int) ((double) (split - g0) / (g1 - g0) * 1000000);
            splitCrossing.geo = split;
            splitCrossing.dir = (g1 > g0) ? 1 : -1;
        }

        // Shifting both ends by the start of the band holding the smaller value makes g0 and g1
        // non-negative, so integer division by scale gives band indices.
        long base = Math.round(Math.floor((float) (Math.min(g0, g1)) / scale)) * scale;
        g0 -= base;
        g1 -= base;
        long diff = g1 - g0;
        int start = (int) (g0 / scale);
        int end = (int) (g1 / scale);

        // The number of boundaries crossed is the band index difference: for interval 5 (scale
        // 5000000), v0 = 3 and v1 = 12 give base 0, start 0 and end 2, so two crossings.
        int steps = Math.abs(end - start) + ((splitCrossing != null) ? 1 : 0);

        Crossing[] crossings = new Crossing[steps];
        int dir = (end - start) >= 0 ? 1 : -1;

        // i runs 0, 1, ... upward or 0, -1, ... downward, and i * dir is the slot; k becomes the
        // upper band of each step, k + 1 going up and k going down. The example gives levels
        // 5000000 then 10000000 with p = 222222 and 777777; reversing the ends gives 10000000 then
        // 5000000 with the same p values.
        for (int i = 0; i * dir < steps; i += dir) {
            int k = start + i;
            k = Math.max(k, k + dir);
            Crossing c = new Crossing();
            long geo = k * scale;
            c.p = (int) (1000000 * (geo - g0) / diff);
            // Adding base back gives the absolute level in micro-units.
            c.geo = geo + base;
            c.dir = dir;

            // With reserved, only boundaries whose whole level appears in it are kept.
            if ((reserved == null || containsCoord(reserved, (int) c.geo / 1000000))
                    && c.geo != split)
                crossings[i * dir] = c;
            else {
                // remove invalid crossings
                crossings[i * dir] = null;
            }
        }

        // The extra slot counted into steps is filled by the split crossing.
        if (splitCrossing != null)
            crossings[crossings.length - 1] = splitCrossing;

        return crossings;
    }

    /**
     * Linear search that relies on array being sorted ascending: it stops with false at the first
     * element greater than num.
     */
    private static boolean containsCoord(int[] array, int num) {
        for (int i : array) {
            if (i == num)
                return true;
            if (i > num)
                return false;
        }
        return false;
    }

    /**
     * entries holds the crossing lists of one triangle's three edges. For each crossing on the
     * first two edges, the first crossing of the same level on each later edge yields a segment
     * unless both sit at the same position, and the crossing's level goes to pointsLevel.
     */
    protected void pairSegments(ArrayList<int[]> points, ArrayList<Long> pointsLevel, Crossing[][] entries) {
        for (int e = 0; e < 2; e++) {
            for (int ce = 0; ce < entries[e].length; ce++) {
                Crossing c = entries[e][ce];
                if (c == null)
                    continue;
                for (int e2 = e + 1; e2 < 3; e2++) {
                    int ce2 = 0;
                    for (; ce2 < entries[e2].length; ce2++) {
                        Crossing c2 = entries[e2][ce2];
                        if ((c2 != null) && (c.geo == c2.geo)) {
                            if ((c.lon != c2.lon) || (c.lat != c2.lat)) {
                                points.add(new int[]{c.lon, c.lat});
                                points.add(new int[]{c2.lon, c2.lat});
                                pointsLevel.add(c.geo);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Four-edge variant where a crossing is identified in used as ce * 4 + e, so each partner is
     * taken at most once. With one or two candidates the first is taken; otherwise the candidates
     * at even positions of matches are compared by Manhattan distance in micro-degrees and the
     * nearest unused one wins; with no candidate no segment is added.
     */
    protected void pairDiagonals(ArrayList<int[]> points, ArrayList<Long> pointsLevel, Crossing[][] entries) {
        BitSet used = new BitSet();
        for (int e = 0; e < 3; e++) {
            for (int ce = 0; ce < entries[e].length; ce++) {
                if (used.get(ce * 4 + e))
                    continue;

                Crossing c = entries[e][ce];
                if (c == null)
                    continue;

                ArrayList<Integer> matches = new ArrayList<>();
                for (int e2 = e + 1; e2 < 4; e2++) {
                    int ce2 = 0;
                    for (; ce2 < entries[e2].length; ce2++) {
                        int coord = ce2 * 4 + e2;
                        if (used.get(coord))
                            continue;
                        Crossing c2 = entries[e2][ce2];
                        if ((c2 != null) && (c.geo == c2.geo)) {
                            if ((c.lon != c2.lon) || (c.lat != c2.lat))
                                matches.add(coord);
                            break;
                        }
                    }
                }

                Crossing c2 = null;
                if ((matches.size() == 1) || (matches.size() == 2)) {
                    // A stored coordinate decodes back as edge = coord % 4 and index = coord / 4.
                    c2 = entries[matches.get(0) % 4][matches.get(0) / 4];
                    used.set(matches.get(0));
                } else {
                    // if not, find the one closest to the position of c
                    long shortest = Long.MAX_VALUE;
                    int shi = -1;
                    for (int mi = 0; mi < matches.size(); mi += 2) {
                        if (!used.get(matches.get(mi))) {
                            Crossing tc = entries[matches.get(mi) % 4][matches.get(mi) / 4];
                            long diff = Math.abs(tc.lon - c.lon) + Math.abs(tc.lat - c.lat);
                            if (diff < shortest) {
                                shi = matches.get(mi);
                                shortest = diff;
                            }
                        }
                    }
                    if (shi != -1) {
                        used.set(shi);
                        c2 = entries[shi % 4][shi / 4];
                    }
                }

                if (c2 != null) {
                    points.add(new int[]{c.lon, c.lat});
                    points.add(new int[]{c2.lon, c2.lat});
                    pointsLevel.add(c.geo);
                }
            }
        }
    }

    /**
     * p is the position along its segment in millionths from the first end; geo is the level in
     * micro-units; dir is +1 when the value rises along the segment and -1 when it falls; lon and
     * lat are micro-degrees filled in by offsetSegments.
     */
    static class Crossing {
        int p;
        long geo;
        int dir;
        int lon;
        int lat;
    }

    protected boolean isSamePoint(int[] p0, int[] p1) {
        return p0[0] == p1[0] && p0[1] == p1[1];
    }

    /**
     * Builds a screen Path through the polyline's points, smoothed by quadratic curves: each point
     * after the first is a control point and the midpoints between neighbours are the curve ends.
     * The midpoint of the points at indices size / 2 and size / 2 + 1 is written to labels[line]
     * when that slot exists, so a two-point line gets no label. polyLine must be non-empty, and a
     * closed one needs at least two points.
     */
    protected Path buildContourPath(Canvas canvas, MapView overlay, ArrayList<int[]> polyLine, Point[] labels, int line)
    {
        Point centerPoint1 = null;
        Point centerPoint2 = null;

        Point lastPt = null;
        float [] sp = null;

        int [] firstPt = polyLine.get(0);
        int [] lastPos = polyLine.get(polyLine.size()-1);
        boolean isClosed = (firstPt[0]==lastPos[0] && firstPt[1]==lastPos[1]);

        Path shape = new Path();

        int t = 0;
        while (t< polyLine.size())
        {
            // Points are stored {lon, lat}, so latitude is passed first.
            Point curPt = host.drawer.toScreen(new org.osmdroid.util.GeoPoint(polyLine.get(t)[1], polyLine.get(t)[0]));
            if (t==0)
            {
                shape.moveTo(curPt.x, curPt.y);
            }
            else
            {
                float hx = (float) ((lastPt.x + curPt.x) / 2.0);
                float hy = (float) ((lastPt.y + curPt.y) / 2.0);
                if (t==1)
                {
                    // A closed line restarts at its first midpoint, so the closing curve can end
                    // there smoothly; sp keeps that start.
                    if (isClosed)
                    {
                        shape.moveTo(hx, hy);
                        sp = new float[]{hx, hy};
                    }
                    else
                    {
                        // An open line runs straight from its first point to the first midpoint.
                        shape.lineTo(hx, hy);
                    }
                }
                else
                {
                    shape.quadTo(lastPt.x, lastPt.y, hx, hy);
                }
            }

            // Example with five points: the points at indices 2 and 3 are kept, and the label goes
            // halfway between them.
            if (t == polyLine.size()/2) centerPoint1 = curPt;
            else if (t == polyLine.size()/2+1) centerPoint2 = curPt;

            t++;
            lastPt = curPt;
        }

        if (centerPoint1!=null && centerPoint2!=null)
            if (line < labels.length)
                labels[line] = new Point((int) (centerPoint1.x * 0.5 + centerPoint2.x * 0.5), (int) (centerPoint1.y * 0.5 + centerPoint2.y * 0.5));

        // Closed: a last curve controlled by the final point returns to sp. Open: a straight line
        // reaches the final point.
        if (isClosed)
            shape.quadTo(lastPt.x, lastPt.y, sp[0], sp[1]);
        else shape.lineTo(lastPt.x, lastPt.y);

        return shape;
    }

    /**
     * Fills the visible part of the grid as a coloured bitmap: samples at a stride of about two
     * display pixels, interpolates each cell bilinearly per pixel, maps values through colorStops
     * and draws the result scaled by displayPixelSize. Returns false without drawing when the
     * window has fewer than two samples per axis, the plane is empty or an index falls outside the
     * pixel buffer.
     */
    protected boolean drawOnCanvas(String layer, int displayPixelSize, float displayPixelSize2, int alpha, double[][] colorStops, boolean antialias)
    {
        // This local cellSize shadows the field. Example: scaleX 1 and displayPixelSize 4 give
        // incWidth 2 / 0.25 + 1 = 9.
        int cellSize = 2;
        int incWidth =   (int) (cellSize / (this.scaleX / (double) displayPixelSize)) + 1;
        int incHeight = (int) (cellSize / (this.scaleY / (double) displayPixelSize)) + 1;
        int xstart = -1;
        int xwidth = 0;
        for (int x=0; x<grid.gridWidth; x+=incWidth)
        {
            // Unlike buildLines, the widened longitudes are normalized, and either widened edge
            // being in range is enough.
            if (DisplayUtils.isInRange(DisplayUtils.normalizeLongitude(grid.longitudes[x] + grid.minLongitude*incWidth), this.host.drawer.geoBounds.minLon, this.host.drawer.geoBounds.maxLon)
             || DisplayUtils.isInRange(DisplayUtils.normalizeLongitude(grid.longitudes[x] - grid.minLongitude*incWidth), this.host.drawer.geoBounds.minLon, this.host.drawer.geoBounds.maxLon))
            {
                if (xstart==-1)
                    xstart = x;
                xwidth++;
            }
        }

        int ystart = -1;
        int yheight = 0;
        for (int y=0; y<grid.gridHeight; y+=incHeight)
        {
            if ((grid.latitudes[y] + grid.maxLongitude*incHeight >= this.host.drawer.geoBounds.minLat) &&
                (grid.latitudes[y] - grid.maxLongitude*incHeight <= this.host.drawer.geoBounds.maxLat))
            {
                if (ystart==-1)
                    ystart = y;
                yheight++;
            }
        }

        boolean swapped = false;
        boolean flipped = false;

        float[] aggrMap = new float[xwidth*yheight];
        int[] longitudes = new int[xwidth];
        int[] latitudes = new int[yheight];

        if ((xwidth <= 1) || (yheight <= 1))
            return false;

        // When the last sampled column projects left of the first, or the last row above the
        // first, sample order is reversed so that the pixel positions below increase in screen x
        // and y.
        if (this.host.drawer.project(grid.longitudes[incWidth*(xwidth-1) + xstart], 0).x < this.host.drawer.project(grid.longitudes[xstart], 0).x)
            flipped = true;
        if (this.host.drawer.project(0, grid.latitudes[incHeight*(yheight-1) + ystart]).y < this.host.drawer.project(0, grid.latitudes[ystart]).y)
            swapped = true;

        for (int index=0; index<aggrMap.length; index++)
        {
            int xindex = index%xwidth;
            int yindex = index/xwidth;

            if (flipped) xindex = xwidth - xindex - 1;
            if (swapped) yindex = yheight - yindex - 1;

            int x = xstart + incWidth*xindex;
            int y = ystart + incHeight*yindex;

            if (grid.isIndexValid(x + y*grid.gridWidth))
                aggrMap[index] = valueAt(x + y*grid.gridWidth);
            else
                aggrMap[index] = -8388609;

            /*
             * Set the coordinates' arrays.
             */
            int pixY, pixX;
            // The first row fills the column pixel positions, and the first index of each row
            // fills that row's pixel position, both in units of displayPixelSize.
            if (index < longitudes.length)
            {
                pixX = (int) (Math.round(this.host.drawer.project(grid.longitudes[x], 0).x / (double) displayPixelSize));
                longitudes[index] = pixX;
            }

            if ((index%longitudes.length)==0)
            {
                pixY = (int) (Math.round(this.host.drawer.project(0, grid.latitudes[y]).y / (double) displayPixelSize));
                latitudes[(int)(index/longitudes.length)] = pixY;
            }
        }

        // Plane size in display pixels from the first to the last sample, inclusive.
        int planeW = longitudes[longitudes.length-1] - longitudes[0] + 1;
        int planeH = latitudes[latitudes.length-1] - latitudes[0] + 1;

        if (planeW*planeH < 0)
        {
            System.err.println("Error in IsoLinesLayer.drawOnCanvas: (planeW * planeH) < 0; planeW: " + planeW + ", planeH: " + planeH);
            return false;
        }

        // View bounds in the same display-pixel units; top comes from maxLat and bottom from
        // minLat.
        int geoLeft = (int) (this.host.drawer.project(this.host.drawer.geoBounds.minLon, 0).x / (double) displayPixelSize);
        int geoTop = (int) (this.host.drawer.project(0, this.host.drawer.geoBounds.maxLat).y / (double) displayPixelSize);
        int geoRight = (int) (this.host.drawer.project(this.host.drawer.geoBounds.maxLon, 0).x / (double) displayPixelSize);
        int geoBottom = (int) (this.host.drawer.project(0, this.host.drawer.geoBounds.minLat).y / (double) displayPixelSize);

        // Drawing starts at the later of the plane start and the view start; left and top are that
        // origin in screen pixels.
        int startX = Math.max(longitudes[0], geoLeft);
        int startY = Math.max(latitudes[0], geoTop);

        int left = startX * displayPixelSize;
        int top = startY * displayPixelSize;
        int planeX = longitudes[0];
        int planeY = latitudes[0];
        // Width and height are capped at what remains of the view past the start.
        planeW = Math.min(planeW, geoRight - startX);
        planeH = Math.min(planeH, geoBottom - startY);

        if ((planeW<=0) || (planeH<=0))
            return false;

        // Every entry starts at 0, fully transparent, so pixels of skipped cells draw nothing.
        int[] colors = new int[planeW * planeH];
        for (int c=0; c<colors.length; c++)
            colors[c] = 0;

        // Precipitation is recognised by comparing the layer name with PrecipitationLayer's class
        // name.
        boolean isRain = layer.equals(PrecipitationLayer.class.getName());

        for (int index=0; index<aggrMap.length; index++)
        {
            int x = index%xwidth;
            int y = index/xwidth;

            // Each sample except the last column and row starts a cell with its right, lower and
            // lower-right neighbours as corners; a cell with any invalid corner stays transparent.
            if (x<xwidth-1 && y<yheight-1)
            {
                float[] nodes = new float[]
                        {
                                aggrMap[index],	    aggrMap[index+1],
                                aggrMap[index+xwidth],  aggrMap[index+xwidth+1]
                        };

                boolean valid = true;
                for (float n : nodes)
                    if (n == -8388609)
                        valid = false;

                if (!valid)
                    continue;

                int cellLeft = longitudes[x];
                int cellWidth = longitudes[x+1] - longitudes[x];
                int cellTop = latitudes[y];
                int cellHeight = latitudes[y+1] - latitudes[y];
                // clip the cell to the visible bounds
                int xLeft = Math.max(cellLeft, geoLeft);
                int yTop = Math.max(cellTop, geoTop);
                // Example: a cell from 100 to 110 with geoLeft 103 gives xLeft 103, xWidth 7 and
                // offsetX 3 when geoRight lies further right.
                int xWidth = Math.min(Math.min(cellWidth, (cellLeft+cellWidth)-xLeft), geoRight - xLeft);
                int yHeight = Math.min(Math.min(cellHeight, (cellTop+cellHeight)-yTop), geoBottom - yTop);
                int offsetX = xLeft - cellLeft;
                int offsetY = yTop - cellTop;

                for (int pixel=0; pixel<xWidth*yHeight; pixel++)
                {
                    // position of the pixel within the whole, unclipped cell
                    int cellPixel = (offsetY == 0 && offsetX == 0 && cellWidth == xWidth && cellHeight == yHeight)
                            ? pixel
                            : (pixel / xWidth + offsetY) * cellWidth + pixel % xWidth + offsetX;
                    // Clipped pixels are mapped back into the whole cell: with cellWidth 10,
                    // offsetX 3, offsetY 0 and xWidth 7, pixel 8 (row 1, column 1) becomes 1 * 10
                    // + 1 + 3 = 14.
                    float newValue = interpolateCell(nodes, cellPixel, cellWidth, cellHeight);

                    if (isRain)
                    {
                        // Rain values are remapped: up to 0.1 becomes 0, above 0.1 and below 1
                        // becomes 1, and from 1 on it is (v - 1) / 2 + 2, so 5 becomes 4.
                        float rainfall = 0f;
                        if (newValue > 0.1)
                            rainfall = 1f;
                        newValue = newValue >= 1f ? (newValue - 1f) / 2f + 2f : rainfall;
                    }

                    int color = colorFor(colorStops, newValue);
                    // The colour's alpha is scaled by the top byte of alpha: 0x80 gives 128 / 255,
                    // turning 255 into 128.
                    color = (int) ((alpha >>> 24) / 255d * (color >>> 24)) << 24 | (0x00ffffff & color);
                    // Index into the plane buffer relative to startX and startY with planeW
                    // entries per row; one out-of-range index abandons the whole draw.
                    int colorIdx = xLeft + pixel % xWidth - startX + (yTop + pixel / xWidth - startY) * planeW;
                    if (colorIdx < 0 || colorIdx >= colors.length)
                    {
                        System.err.println("Error in IsoLinesLayer.drawOnCanvas: index of overlay out of bounds; index: " + colorIdx + ", overlay.length: " + colors.length);
                        return false;
                    }
                    colors[colorIdx] = color;
                }
            }
        }

        Paint paint = new Paint();
        if (antialias)
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        // One bitmap pixel per display pixel block; the target rect scales it by displayPixelSize,
        // with x wrapped and y offset by the drawer.
        Bitmap symBitmap = Bitmap.createBitmap(colors, planeW, planeH, Bitmap.Config.ARGB_8888);
        this.host.drawer.canvas.drawBitmap(symBitmap, null, new Rect(this.host.drawer.wrapX(left), this.host.drawer.offsetY(top),
                this.host.drawer.wrapX(left) + planeW * displayPixelSize,
                this.host.drawer.offsetY(top) + (int) (colors.length * displayPixelSize / planeW)), paint);

        System.out.println("windspeed overlay: " + planeW + " " + left + " " + top + " " + planeW + " " + colors.length/planeW);

        return true;
    }

    // bilinear interpolation of the four cell corners at the given pixel of the cell
    private float interpolateCell(float[] nodes, int pixel, int cellWidth, int cellHeight)
    {
        // Example: cellWidth 4, cellHeight 4 and pixel 6 give column 2, row 1, so fx 0.5 and fy
        // 0.25; corners {0, 4, 8, 12} give top 2, bottom 10 and 2 * 0.75 + 10 * 0.25 = 4. fx and
        // fy stay below 1, so the right and bottom corners are reached only by the neighbouring
        // cells.
        double fx = (double) (pixel % cellWidth) / cellWidth;
        double fy = (double) (pixel / cellWidth) / cellHeight;
        double gx = 1.0 - fx;
        return (float) ((nodes[0] * gx + nodes[1] * fx) * (1.0 - fy) + (gx * nodes[2] + fx * nodes[3]) * fy);
    }

    /**
     * Subclasses return the value to colour at the flat grid index x + y * gridWidth.
     */
    protected abstract float valueAt(int gridIdx);

    /**
     * Each stop row is value, alpha, red, green, blue with channels from 0 to 1, and stops are
     * scanned as ascending values. A value inside a stop pair is linearly interpolated: with
     * colorStops below, 12 lies halfway from 8 to 16, giving alpha 255, red 127, green 0, blue
     * 255. A value equal to the last stop matches no pair and interpolates from the first to the
     * last stop with factor 1, giving the last colour.
     */
    protected int colorFor(double[][] colorStops, double thisValue)
    {
        int length = colorStops.length;
        int last = length - 1;
        double[] first = colorStops[0];
        double[] second = colorStops[last];

        int alpha = (int) (first[1]);
        int red = (int) (first[2]);
        int green = (int) (first[3]);
        int blue = (int) (first[4]);

        if (thisValue > colorStops[last][0])
        {
            // above the last stop: alpha of the first stop, colour of the last one
            return alpha * 255 << 24 | (int) second[2] * 255 << 16 | (int) second[3] * 255 << 8 | (int) second[4] * 255;
        }

        for (int lower = 0; lower < last; lower++)
        {
            if (thisValue >= colorStops[lower][0] && thisValue < colorStops[lower + 1][0])
            {
                first = colorStops[lower];
                second = colorStops[lower + 1];
                break;
            }
        }

        double interPolator = (thisValue - first[0])/(second[0] - first[0]);
        alpha = (int) ((first[1] * (1-interPolator) + second[1] * interPolator)*255);
        red   = (int) ((first[2] * (1-interPolator) + second[2] * interPolator)*255);
        green = (int) ((first[3] * (1-interPolator) + second[3] * interPolator)*255);
        blue  = (int) (((1-interPolator) * first[4] + interPolator * second[4])*255);

        return blue | green << 8 | red << 16 | alpha << 24;
    }

    int[][] intUnitLookup = new int[][]
    {
            {0,     0,  1,      1},
            {8,     0,  0,      1},
            {16,    1,  0,      1},
            {24,    1,  0,      0},
            {32,    1,  1,      0},
            {40,    1,  1,      1}
    };

    double[][] unitLookup = new double[][]
    {
            {0,     0,  1.,     1},
            {8,     0,  0.,     1},
            {16,    1,  0.,     1},
            {24,    1,  0.,     0},
            {32,    1,  1,	    0},
            {40,    1,  1,	    1}
    };

    /**
     * Stops from 0 to 40 in steps of 8, all fully opaque.
     */
    double[][] colorStops = new double[][]
    {
                    // value, a, r, g, b
                    {0,     1., 0.0, 1., 1},
                    {8,     1., 0.0, 0., 1},
                    {16,    1., 1.0, 0., 1},
                    {24,    1., 1.0, 0., 0},
                    {32,    1., 1.0, 1., 0},
                    {40,    1., 1.0, 1., 1}
    };

    double[][] shadeStops = new double[][]
    {
                    {1. , 0, 3.0/4, 1},
                    {3. , 0, 1.0/4, 1},
                    {6.0, 1., 0,    .5},
    };

    /**
     * The two stops at value 1 make a step: values from 0 up to just below 1 match the transparent
     * first pair, while exactly 1 matches the pair from 1 to 3 with factor 0, so colour jumps to
     * the opaque stop there.
     */
    double[][] ramp = new double[][]
    {
            // value, a, r, g, b
            {0., 0., 0., 0., 0},
            {1., 0., 0., 0., 0},
            {1., 1., 0., 3.0/4, 1},
            {3. , 1.0, 0, 1.0/4, 1},
            {6.0 , 1., 1, 0,    .5},
    };
}
