/*
 * Draws water level contours for the curvilinear grid. refresh selects the "SEP" time frame at
 * host.timestamp, then calls buildLevelGrid. That method samples the visible cells at a
 * power-of-two level of detail, reads each node's separation, and picks a contour interval from
 * the range of values. It then runs computeContours, which fills the inherited lines and levels
 * lists, and, if settings.enabled, prints node values. refresh then strokes every line in one
 * colour and labels it at its anchor point. The node values are drawn inside buildLevelGrid, so
 * the contour lines are painted over them.
 */
package com.seltefen.weather;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * LevelsCurvedGridLayer draws water level contour lines from data on a curvilinear grid.
 *
 * The grid cells in view are sampled with a level of detail that depends on the mean node density on screen,
 * the values are passed to the contour computation, and the resulting lines are drawn with value labels.
 * When labels are enabled, node values are also printed at nodes that are at least a minimal distance apart.
 */

public class LevelsCurvedGridLayer extends LayerLevelsCurvedGrid {

    /**
     * Set from settings.iconIndex in the constructor; used for the contour lines, their value
     * labels and the node labels.
     */
    private int color = Color.BLACK;
    private String gridName = "kustFijnRectangular";


    public LevelsCurvedGridLayer(MeteoOverlay overlay, String cacheSubdir, MeteoTidesSource grid) {
        super(overlay, cacheSubdir, grid);
        // Field values are read once here, so later changes to settings.iconIndex are not picked up.
        this.color = settings.iconIndex;
        ((KustfijnSource) this.grid).updateOverlayFlags(this);
    }


    @Override
    public boolean refresh(){

        Log.d("meteodev", "LayerLevelsCurvedGrid::drawOnCanvas");

        KustfijnSource src = ((KustfijnSource)this.grid);
        KustfijnSource.GridFile dataFile = src.gridData;
        if (dataFile == null ) return false;
        // The same "SEP" variable picks both the time frame here and the grid in buildLevelGrid.
        KustfijnSource.GridVariable var = src.findVariable("SEP");
        src.selectTimeframe(var, host.timestamp);
        if (src.timeIndex == -1 ) return false;

        // A false result skips drawing, whether from a missing variable, no visible cells or a NaN
        // density.
        if (!buildLevelGrid(dataFile))
            return false;

        // Filled by buildContourPath at the line's index; entries stay null for skipped lines,
        // which therefore get no value label.
        Point[] anchorPoints = new Point[lines.size()];

        for (int i=0; i <lines.size(); i++) {

            ArrayList line = lines.get(i);
            if (line.size() <= 1) continue;
            Path path = buildContourPath(host.drawer.canvas, host.drawer.mapView, line, anchorPoints, i);
            host.drawer.paint.setColor(color);
            host.drawer.paint.setStrokeWidth(host.drawer.dpToPx(1.5f));
            host.drawer.paint.setStrokeCap(Paint.Cap.ROUND);
            host.drawer.paint.setStyle(Paint.Style.STROKE);
            host.drawer.paint.setAntiAlias(true);
            host.drawer.canvas.drawPath(path, host.drawer.paint);
        }

        for (int index=0; index < lines.size(); index++)
            if (anchorPoints[index] != null)
                drawValueLabel(anchorPoints[index], levels.get(index), color);

        return true;
    }

    protected boolean buildLevelGrid(KustfijnSource.GridFile dataFile) {

        KustfijnSource src = ((KustfijnSource)this.grid);

        KustfijnSource.GridVariable landMaskVar = src.findVariable("SEP");
        if (landMaskVar == null) return false;
        KustfijnSource.Grid grid = dataFile.grids[landMaskVar.gridIndex];

        int [] range = new int [2];
        // false means no cells lie in the visible latitude band.
        if (!grid.findCellRange(range, host.drawer.geoBounds.minLat, host.drawer.geoBounds.maxLat))
            return false ;

        double meanDensityPx =  grid.getMeanDensity(host.drawer, range[0], range[1]);
        if (Double.isNaN(meanDensityPx))
            return false;
        Log.d("meteodev", "LayerLevelCurvedGrid meanDensityPx " + meanDensityPx);

        // choose level of detail 1, 2, 4, 8, 16, 32, ...
        int lod = 1;
        // For example, meanDensityPx 6 gives ld 4 and lod 4; any meanDensityPx above 20 keeps lod
        // 1.
        int ld = (int) (20. / meanDensityPx) + 1; while (lod < ld) lod *= 2;

        int offset [] = new int[2];
        int size[] = new int[2];

        ArrayList<Integer> indices = grid.collectCells(host.drawer, lod, range[0], range[1], offset, size);
        // we want nodes to be separated by at least fixR pixels in the final image
        int fixR = DisplayUtils.dpToPx(60) ;
        ArrayList<Point> textPoints = new ArrayList<>();
        ArrayList<Float> textValues = new ArrayList<>();

        float values[] = new float[size[0] * size[1]];
        // marks cells without a value
        Arrays.fill(values, -8388609.0f);

        float minMax[] = { Float.MAX_VALUE, -Float.MAX_VALUE } ;

        for (int h_index : indices) {

            int n_index = grid.nodeIndexByCell[h_index];
            // Column and row are shifted by offset and divided by lod to index the sampled block
            // of size[0] by size[1] values.
            int x = (h_index % grid.width - offset[0]) / lod;
            int y = (h_index / grid.width - offset[1]) / lod;

            float separation = src.getSeparationAtNode(n_index);
            if (Float.isNaN(separation)) continue;
            values[x + y * size[0]] = separation;
            if (separation < minMax[0]) minMax[0] = separation;
            if (separation > minMax[1]) minMax[1] = separation;

            // if not printing labels, do not compute their position
            if (!settings.enabled)
                continue;

            int yp = 256;
            int xp = 256;
            Point pp = null;
            // The distance d to the left neighbour sets the column step: minStep = fixR / d + 1,
            // rounded up to a power of two. For example, fixR 120 px and d 40 px give minStep 4
            // and xp 4. Missing neighbours leave the step at 256.
            if (h_index % grid.width != 0 && grid.nodeIndexByCell[h_index - 1] != -1) {
                int v_index = grid.nodeIndexByCell[h_index - 1];
                pp = host.drawer.project(new org.osmdroid.util.GeoPoint(grid.lats[n_index], grid.lons[n_index]));
                Point p1 = host.drawer.project(new org.osmdroid.util.GeoPoint(grid.lats[v_index], grid.lons[v_index]));
                int minStep = (int) (fixR / (float) Math.sqrt(Math.pow(pp.x - p1.x, 2) + Math.pow(pp.y - p1.y, 2))) + 1;
                for (xp = 1; xp < minStep; xp *= 2) ;
            }
            if (h_index / grid.width != 0 && grid.nodeIndexByCell[h_index - grid.width] != -1) {
                int v_index = grid.nodeIndexByCell[h_index - grid.width];
                pp = (pp != null) ? pp : host.drawer.project(new org.osmdroid.util.GeoPoint(grid.lats[n_index], grid.lons[n_index]));
                Point p1 = host.drawer.project(new org.osmdroid.util.GeoPoint(grid.lats[v_index], grid.lons[v_index]));
                int minStep = (int) (fixR / (float) Math.sqrt(Math.pow(pp.x - p1.x, 2) + Math.pow(pp.y - p1.y, 2))) + 1;
                for (yp = 1; yp < minStep; yp *= 2) ;
            }

            if (src.hasWeatherOverlay)
            {
                xp = Math.max(2, xp);
                yp = Math.max(2, yp);
            }

            int col = h_index % grid.width;
            int row = h_index / grid.width;
            // Without a weather overlay, labels sit where column and row are multiples of the
            // step. With one, they are shifted by half a step: xp 4 picks columns 2, 6, 10.
            if (src.hasWeatherOverlay?col % xp == xp/2 && row % yp == yp/2:col % xp == 0 && row % yp == 0){
                pp = (pp != null) ? pp : host.drawer.project(new org.osmdroid.util.GeoPoint(grid.lats[n_index], grid.lons[n_index]));
                Point p0p = new Point(host.drawer.wrapX(pp.x), host.drawer.offsetY(pp.y));
                textPoints.add(p0p);
                textValues.add(separation);
            }
        }

        // Without an intervals array the step is 0.1. Otherwise the loop keeps the first interval
        // whose level count fits under maxSegments, or the last one if none fits. For example,
        // with intervals {0.1, 0.2, 0.5}, maxSegments 20 and a range of 3.0, 0.1 gives 30 levels
        // and 0.2 gives 15, so 0.2 is chosen.
        levelInterval = 0.1f;

        // take the first interval that keeps the number of contour levels below maxSegments
        if (intervals != null) {
            for (int i = 0; i < intervals.length; i++) {
                levelInterval = intervals[i];
                if ((minMax[1] - minMax[0]) / levelInterval < maxSegments)
                    break;
            }
        }

        timeOffset = (long) (levelInterval *1000000);
        // Grows with the level of detail: lod 1 gives (0.1 + 0.9) * 0.2 = 0.2, and lod 4 gives
        // 0.26.
        maxDelta = (lod * 0.1f + 0.9f) * 0.2f;

        computeContours(MeteoTidesSource.DataType.WaterLevel, values, offset, size, lod, minMax);

        if (settings.enabled) {
            for (int i=0; i<textPoints.size(); i++) {
                Point p0p = textPoints.get(i);
                host.drawer.paint.setTextSize(DisplayUtils.dpToPx(LayerHelper.defaultLimit));
                host.drawer.paint.setTextAlign(Paint.Align.CENTER);
                host.drawer.paint.setColor(color);
                host.drawer.paint.setAntiAlias(true);
                host.drawer.paint.setStyle(Paint.Style.FILL);
                String s = String.format("%.2f", textValues.get(i));
                host.drawer.rotateCanvas(p0p.x, p0p.y);
                // Unlike the depth labels, each value is drawn one dp plus one text height below
                // its node.
                host.drawer.canvas.drawText(s, p0p.x, p0p.y + DisplayUtils.dpToPx(1) + host.drawer.paint.getTextSize(), host.drawer.paint);
                host.drawer.restoreCanvas();
            }
        }
        return true;
    }
}
