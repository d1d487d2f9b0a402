package com.seltefen.weather;

import android.graphics.Point;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * StationPointsLayer draws the current arrows of the model points for the selected time frame,
 * keeping at most one arrow per cell of a screen grid.
 */

public class StationPointsLayer extends ArrowLayer {
    private Calendar calendar = Calendar.getInstance();
    /**
     * Field initialisers run after the superclass constructor, so settings is read once at
     * construction.
     */
    private int zoomLevel = settings.iconIndex;
    private boolean showLabels = settings.enabled;

    public StationPointsLayer(MeteoOverlay overlay, String cacheSubdir, MeteoTidesSource grid) {
        super(overlay, cacheSubdir, grid);
    }

    @Override
    public boolean refresh() {
        ArrayList<CurrentsDatabase.CurrentPoint> points = ((NlTidesForecast)this.grid).model.points ;
        // Only mode 1 gets a fresh visibleFlags list, with one entry added per arrow drawn. Other
        // modes keep the current list.
        filterMode = host.preferences.getInt("numberDensityPos", -1);
        if (filterMode == 1) visibleFlags = new ArrayList<Boolean>() ;
        calendar.setTimeInMillis(host.timestamp);
        ArrayList<Arrow> arrows = new ArrayList<Arrow>();

        int gridnetSizeDp = 30;
        int dim[] = new int[2];
        // The screen is divided into cells of 30 dp, plus one to cover a partial cell. For
        // example, 1080 px at rn 90 gives 13 columns.
        int rn = DisplayUtils.dpToPx(gridnetSizeDp);
        dim[0] = host.drawer.bounds.width() / rn + 1;
        dim[1] = host.drawer.bounds.height() / rn + 1;
        boolean gridnet[][] = new boolean[dim[0]][dim[1]];
        for (int j=0; j < gridnet[0].length; j++)
            for (int k=0; k < gridnet.length; k++)
                gridnet[k][j] = false;

        int index;
        // Skips to the first point whose position.getLatitude() reaches bounds.minLat. The loop below stops
        // at the first one beyond maxLat, so points are expected in ascending order of that value.
        for (index=0; index<points.size(); index++) {
            CurrentsDatabase.CurrentPoint point = points.get(index);
            if (point.position.getLatitude() >= host.drawer.geoBounds.minLat)
                break ;
        }
        // no point reaches the visible latitudes: start from the first one
        if (index >= points.size())
            index = 0;

        Point o = new Point(host.drawer.wrapX(0), host.drawer.offsetY(0));
        // The cell index of the pixel origin. Cells are then multiples of rn in toPoint
        // coordinates, so the arrow kept per cell does not change while panning.
        o.x = (int) Math.round(Math.floor(o.x * -1 / (double)rn));
        o.y = (int) Math.round(Math.floor(o.y * -1 / (double)rn));

        for (; index<points.size(); index++) {
            CurrentsDatabase.CurrentPoint pnt = points.get(index);
            if (pnt.position.getLatitude() > host.drawer.geoBounds.maxLat)
                break ;
            
            double lon = pnt.position.getLongitude() ;
            if (!DisplayUtils.isInRange(lon, host.drawer.geoBounds.minLon, host.drawer.geoBounds.maxLon))
                continue ;

            // Points without a current at the selected time take no cell.
            if (pnt.getCurrentAt(calendar) == null)
                continue ;

            Point p = new Point();
            Point pl = host.drawer.project(pnt.position);
            int x = (int) Math.round(Math.floor(pl.x / (double)rn)) - o.x;
            int y = (int) Math.round(Math.floor(pl.y / (double)rn)) - o.y;

            p.x = host.drawer.wrapX(pl.x);
            p.y = host.drawer.offsetY(pl.y);

            // Cells left of or above the screen fold into the first column or row. Cells beyond
            // dim are dropped by the test below.
            x = Math.max(0, x);
            y = Math.max(0, y);

            // The first point in list order claims a cell. Later points in the same cell are
            // dropped.
            if (y < gridnet[0].length && x < gridnet.length && !gridnet[x][y]) {
                gridnet[x][y] = true ;
                Arrow arrow = new Arrow() ;
                arrow.position = p ;
                arrow.speed = pnt.getCurrentAt(calendar)[0] ;
                arrow.direction = pnt.getCurrentAt(calendar)[1] ;
                arrows.add(arrow) ;
                if (visibleFlags != null)
                    visibleFlags.add(true) ;
            }

        }

        drawArrows(arrows, zoomLevel, true, showLabels);
        return true;
    }

}
