/*
 * Base for a map layer that draws a gridded source over the host overlay. The constructor restores
 * saved settings and builds the grid. refresh() moves the grid to the host's time and sets the
 * scale ratios, and selectIndices picks the flat grid indices to draw inside the view.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;

public abstract class MeteoLayer {

    MeteoOverlay host;
    public String layerId;
    LayerSettings settings = new LayerSettings();
    public MeteoTidesSource grid = null;

    double scaleX;
    double scaleY;

    public int selectedIndex = -1;

    public MeteoLayer(MeteoOverlay host, String id, MeteoTidesSource gridDefinition)
    {
        this.host = host;
        layerId = id;

        // Recover settings.
        settings = new LayerSettings(LayerHelper.getHandlerClassName(id), host.preferences.getString("settings-"+id,""));

        if (gridDefinition != null)
            grid = gridDefinition.createSource(host);
    }

    public boolean refresh()
    {
        // grid must be set, which means the layer was built with a grid definition.
        grid.updateForTime(host.timestamp);

        scaleX = grid.minLongitude / host.drawer.lonPerPixel;
        scaleY = grid.maxLongitude / host.drawer.latPerPixel;
        return true;
    }

    public void release()
    {

    }

    protected MeteoLayer findLayer(String id)
    {
        for (MeteoLayer temp : host.layers)
        {
            if (temp.layerId.equals(id)) return temp;
        }
        return null;
    }

    int[] selectIndices(double scaleX, double scaleY)
    {
        // Determine intersection and match with values.
        ArrayList<Integer> indicesX = new ArrayList<>();
        ArrayList<Integer> indicesY = new ArrayList<>();

        // The stride is the scale rounded down plus one, so it is at least 1 for non-negative
        // scales: a scale of 2.7 keeps every third column.
        int nScaleX = (int)scaleX + 1;
        int nScaleY = (int)scaleY + 1;

        for (int x = 0; x < grid.gridWidth; x += nScaleX)
        {
            // Keeps a column if its longitude lies in the view's longitude range, widened on each
            // side by grid.minLongitude times the stride.
            if ( DisplayUtils.isInRange(grid.longitudes[x],
                    DisplayUtils.normalizeLongitude(host.drawer.geoBounds.minLon - grid.minLongitude * nScaleX),
                    DisplayUtils.normalizeLongitude(host.drawer.geoBounds.maxLon + grid.minLongitude * nScaleX)))
            {
                indicesX.add(x);
            }
        }
        for (int y = 0; y < grid.gridHeight; y += nScaleY)
        {
            if (grid.latitudes[y] + grid.maxLongitude * nScaleY >= host.drawer.geoBounds.minLat // Bottom edge.
                    && grid.latitudes[y] - grid.maxLongitude * nScaleY <= host.drawer.geoBounds.maxLat ) // Top edge.
                indicesY.add(y);
        }

        int[] indicesArray = new int[indicesX.size() * indicesY.size()];

        int i = 0;

        for (int y : indicesY)
        {
            for (int x : indicesX)
            {
                // Row-major flat index: x 3, y 2 on a grid 10 wide gives 23. The array is filled
                // row by row.
                indicesArray[i] = x + y * grid.gridWidth;
                i++;
            }
        }

        return indicesArray;
    }
}
