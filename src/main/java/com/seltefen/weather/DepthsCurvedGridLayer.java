/*
 * Draws depth contours for the curvilinear grid. refresh selects the time frame of the
 * "waterDepth" variable at host.timestamp. drawDepthGrid then samples the visible cells at a
 * power-of-two level of detail into a flat value array and passes it to computeContours. That call
 * fills the inherited lines and levels lists, read afterwards at matching indices. Each line is
 * stroked in the colour from colorForDepth, with the contour at selectedLevel moved last. Value
 * labels follow, then, if settings.enabled, depth labels at thinned-out nodes. Levels are longs in
 * millionths of a metre, so 3 m is 3000000.
 */
package com.seltefen.weather;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.settings.AppSettings;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * DepthsCurvedGridLayer draws contour lines of the curvilinear grid in the same way as LevelsCurvedGridLayer,
 * but for water depth values instead of water level values. Each depth level gets its own colour, and the
 * contour at the own ship depth plus the minimum depth tolerance is highlighted in red.
 */

public class DepthsCurvedGridLayer extends LayerLevelsCurvedGrid {

    private static int labelSize = 15;
    /**
     * Default only: the constructor replaces it with settings.iconIndex, which colours depth
     * levels without a case in colorForDepth and the node depth labels.
     */
    private int color = Color.BLACK;

    public DepthsCurvedGridLayer(MeteoOverlay overlay, String cacheSubdir, MeteoTidesSource grid) {
        super(overlay, cacheSubdir, grid);
        this.color = settings.iconIndex;
        this.dashPattern = new int[]{0, 2, 5, 10};
        ((KustfijnSource) this.grid).updateOverlayFlags(this);
    }

    @Override
    public boolean refresh(){

        Log.d("meteodev", "LayerDepthsCurvedGrid::drawOnCanvas");

        KustfijnSource src = ((KustfijnSource)this.grid);
        KustfijnSource.GridFile dataFile = src.gridData;
        if (dataFile == null ) return false;
        // A timeIndex of -1 after selecting means no time frame matches the timestamp, and nothing
        // is drawn.
        src.selectTimeframe(src.findVariable("waterDepth"), host.timestamp);
        if (src.timeIndex == -1 ) return false;
        return drawDepthGrid(dataFile);
    }

    private boolean drawDepthGrid(KustfijnSource.GridFile dataFile) {

        KustfijnSource src = ((KustfijnSource)this.grid);

        // The "SEP" variable only picks which grid of the file holds the cells; the depth values
        // themselves come from getWaterDepthAt by node index.
        KustfijnSource.GridVariable landMaskVar = src.findVariable("SEP");
        if (landMaskVar == null) return false;
        KustfijnSource.Grid grid = dataFile.grids[landMaskVar.gridIndex];

        int [] range = new int [2];
        // findCellRange fills range with the first and last cell of the visible latitude band;
        // false means the view holds no cells.
        if (!grid.findCellRange(range, host.drawer.geoBounds.minLat, host.drawer.geoBounds.maxLat))
            return false ;

        double meanDensityPx =  grid.getMeanDensity(host.drawer, range[0], range[1]);
        if (Double.isNaN(meanDensityPx))
            return false;
        Log.d("meteodev", "LayerLevelCurvedGrid meanDensityPx " + meanDensityPx);

        // choose level of detail 1, 2, 4, 8, 16, 32, ...
        int lod = 1;
        // The lowest power of two that reaches ld. For example, meanDensityPx 6 gives ld = 3 + 1 =
        // 4 and lod 4, while any meanDensityPx above 20 gives ld 1 and lod 1.
        int ld = (int) (20. / meanDensityPx) + 1; while (lod < ld) lod *= 2;

        int offset [] = new int[2];
        int size[] = new int[2];

        // collectCells returns the sampled cell indices (row * grid.width + column) and fills
        // offset with the first column and row and size with the columns and rows of the sampled
        // block.
        ArrayList<Integer> indices = grid.collectCells(host.drawer, lod, range[0], range[1], offset, size);
        // we want nodes should be separated by at least fixR pixels in the final image
        int fixR = DisplayUtils.dpToPx(60) ;
        ArrayList<Point> textPoints = new ArrayList<Point>();
        ArrayList<Float> textValues = new ArrayList<Float>();

        float values[] = new float[size[0] * size[1]];
        // marks cells without a value
        Arrays.fill(values, -8388609.0f);

        float minMax[] = { Float.MAX_VALUE, -Float.MAX_VALUE } ;

        for (int h_index : indices) {

            int n_index = grid.nodeIndexByCell[h_index];

            // Maps the cell into the sampled block. With grid.width 300, h_index 1234 is column
            // 34, row 4; with offset (30, 0) and lod 2 this gives x = 2, y = 2.
            int x = (h_index % grid.width - offset[0]) / lod;
            int y = (h_index / grid.width - offset[1]) / lod;

            float waterdepth = src.getWaterDepthAt(n_index);
            if (Float.isNaN(waterdepth)) continue;
            values[x + y * size[0]] = waterdepth;
            if (waterdepth < minMax[0]) minMax[0] = waterdepth;
            if (waterdepth > minMax[1]) minMax[1] = waterdepth;

            // if not printing labels, do not compute their position
            if (!settings.enabled)
                continue;

            int yp = 256;
            int xp = 256;
            Point pp = null;
            // With a left neighbour node in the same row, its on-screen distance d sets the label
            // step: minStep = fixR / d + 1 and xp is the next power of two. For example, fixR 120
            // px and d 25 px give minStep 5 and xp 8, so only every eighth column is labelled.
            // Without the neighbour, xp stays 256.
            if (h_index % grid.width != 0 && grid.nodeIndexByCell[h_index - 1] != -1) {
                int v_index = grid.nodeIndexByCell[h_index - 1];
                pp = host.drawer.project(new org.osmdroid.util.GeoPoint(grid.lats[n_index], grid.lons[n_index]));
                Point p1 = host.drawer.project(new org.osmdroid.util.GeoPoint(grid.lats[v_index], grid.lons[v_index])) ;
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

            // With a weather overlay, the selected columns and rows move by half a step, so xp 4
            // picks columns 2, 6, 10 instead of 0, 4, 8. A step of at least 2 keeps that half step
            // above zero.
            if (src.hasWeatherOverlay)
            {
                xp = Math.max(2, xp);
                yp = Math.max(2, yp);
            }

            int col = h_index % grid.width;
            int row = h_index / grid.width;
            if (src.hasWeatherOverlay?col % xp == xp/2 && row % yp == yp/2:col % xp == 0 && row % yp == 0){
                pp = (pp != null) ? pp : host.drawer.project(new org.osmdroid.util.GeoPoint(grid.lats[n_index], grid.lons[n_index]));
                Point p0p = new Point(host.drawer.wrapX(pp.x), host.drawer.offsetY(pp.y));
                // Depths down to -0.049 are labelled, with negatives shown as 0, so -0.03 prints
                // "0.00"; -0.1 gets no label.
                if (!(waterdepth < -0.049)) {
                    textPoints.add(p0p);
                    textValues.add(waterdepth < 0 ? 0.f :waterdepth);
                }
            }
        }
        // Contours every metre. timeOffset holds that interval in millionths (1000000).
        // selectedLevel is own ship depth plus tolerance in millionths: 2.5 + 0.5 gives 3000000.
        levelInterval = 1.f;
        timeOffset = Math.round(levelInterval *1000000);
        selectedLevel = Math.round((AppSettings.getInstance().getOwnShipDepth()+AppSettings.getInstance().getOwnShipMinDepthTolerance()) * 1000000f);

        computeContours(MeteoTidesSource.DataType.WaterDepth, values, offset, size, lod, minMax);

        // move the contour of the selected level to the end so that it is drawn on top
        for (int k=0; k< lines.size(); k++){
            // The matching entry is swapped with the last one in both lists, which keeps lines and
            // levels paired at equal indices.
            if (levels.get(k) == selectedLevel) {
                ArrayList lt = lines.get(lines.size() -1);
                lines.set(lines.size()-1, lines.get(k));
                lines.set(k, lt);
                Long l = levels.get(levels.size()-1);
                levels.set(levels.size()-1, levels.get(k));
                levels.set(k, l);
            }
        }

        // Draw contour
        Point[] anchorPoints = new Point[lines.size()];

        // buildContourPath gets the index i and may store a label position in anchorPoints[i];
        // lines with fewer than two points are skipped, leaving their entry null and unlabelled.
        for (int i=0; i <lines.size(); i++) {
            ArrayList line = lines.get(i);
            if (line.size() <= 1) continue;
            Path path = buildContourPath(host.drawer.canvas, host.drawer.mapView, line, anchorPoints, i);

            int lineColor = colorForDepth(levels.get(i));

            host.drawer.paint.setColor(lineColor);
            host.drawer.paint.setStrokeWidth(host.drawer.dpToPx(1.5f));
            host.drawer.paint.setStrokeCap(Paint.Cap.ROUND);
            host.drawer.paint.setStyle(Paint.Style.STROKE);
            host.drawer.paint.setAntiAlias(true);
            host.drawer.canvas.drawPath(path, host.drawer.paint);
        }

        for (int index=0; index < lines.size(); index++)
            if (index < anchorPoints.length && anchorPoints[index] != null)
                drawValueLabel(anchorPoints[index], levels.get(index), colorForDepth(levels.get(index)));

        if (settings.enabled) {
            for (int i=0; i<textPoints.size(); i++) {
                Point p0p = textPoints.get(i);
                host.drawer.paint.setTextSize(DisplayUtils.dpToPx(LayerHelper.defaultLimit));
                host.drawer.paint.setTextAlign(Paint.Align.CENTER);
                host.drawer.paint.setColor(color);
                host.drawer.paint.setAntiAlias(true);
                host.drawer.paint.setStyle(Paint.Style.FILL);
                // String.format uses the default locale, so the decimal separator follows the
                // device language.
                String s = String.format("%.2f", textValues.get(i));
                // Each rotateCanvas is paired with the restoreCanvas below.
                host.drawer.rotateCanvas(p0p.x, p0p.y);
                host.drawer.canvas.drawText(s, p0p.x, p0p.y, host.drawer.paint);
                host.drawer.restoreCanvas();
            }
        }
        return true;
    }

    /**
     * Turns a level in millionths into whole metres and picks its colour; the selected level is
     * checked first and wins over any other case. Example: 5000000 rounds to 5 and gets
     * 0xff00a5e6. 0 and -1 fall in different cases, and 3000000 (not selected) gets the default
     * colour.
     */
    private int colorForDepth(long level){

        int nlevel = Math.round(level/1000000f);

        int depthColor = color;
        if (level==selectedLevel) depthColor = 0xffFF0000;
        else if (nlevel<=-1) depthColor = 0xff828540;
        else if (nlevel<=0) depthColor = 0xffc99f1c;
        else if (nlevel==2) depthColor = 0xff00dbdb;
        else if (nlevel==5) depthColor = 0xff00a5e6;
        else if (nlevel==10) depthColor = 0xff969696;

        return depthColor;

    }

}
