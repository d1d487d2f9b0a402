/*
 * Draws current arrows at the points of a regular MeteoTidesSource grid, about one per 35 dp
 * screen cell. refresh lets the base class prepare, picks sample indices spaced from cellSize, and
 * reads the interpolated U and V current components at each valid index. It then projects each
 * point to the screen and passes the list to drawArrows.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class LayerGridPoints extends ArrowLayer {
    /**
     * Starts in dp and is converted to pixels in the constructor.
     */
    private double cellSize = 35;      // calculate one marker for cell size
    ArrayList<Arrow> arrows = new ArrayList<Arrow>();

    private int lineColor  = 0xff008000;
    private boolean showArrows;
    private boolean showValues;
    private boolean showCells;

    public LayerGridPoints(MeteoOverlay ov, String title, MeteoTidesSource grid) {
        super(ov, title, grid);

        cellSize = ov.drawer.dpToPx(cellSize);
        lineColor = settings.iconIndex;
        showArrows = settings.visible;
        showValues = settings.enabled;
        showCells = settings.labelsShown;
    }

    @Override
    public boolean refresh() {
      DisplayUtils.printCallerName();

      if (!super.refresh())
        return false;

      if (grid.interpolationFraction==-1)
        return false;

      int[] testIndexes = selectIndices(cellSize/scaleX, cellSize/scaleY);

      filterMode = host.preferences.getInt("numberDensityPos", -1);
      if (filterMode == 1)
        visibleFlags = new ArrayList<Boolean>();

      arrows.clear();
      for (int i=0; i < testIndexes.length; i++) {
        int index = testIndexes[i];
        if (grid.isIndexValid(index)) {
          Arrow arrow = new Arrow();
          // Row (index / gridWidth) picks the latitude and column (index % gridWidth) the
          // longitude; degrees times 1e6 give the int microdegree GeoPoint.
          arrow.origin    = new GeoPoint((int) (grid.latitudes[index / grid.gridWidth]*1e6), (int) (grid.longitudes[index % grid.gridWidth]*1e6));
          // The speed and direction fields carry the U and V components here.
          arrow.speed     = grid.getInterpolatedValue(MeteoTidesSource.DataType.CurrentU, index);
          arrow.direction = grid.getInterpolatedValue(MeteoTidesSource.DataType.CurrentV, index);
          arrows.add(arrow);

          // visible flags
          if (visibleFlags != null) {
            int x = index % grid.gridWidth;
            int y = index / grid.gridWidth;
            // Points are marked visible where both coordinates are 0 mod 4 or both are 2 mod 4:
            // (4,8) and (2,6) are visible, (2,4) is not. One flag is added per arrow, so the flags
            // stay aligned with the arrows.
            boolean visible = x % 4 == 0 && y % 4 == 0  ||  x % 4 == 2 && y % 4 == 2;
            if (visible)
              visibleFlags.add(true);
            else
              visibleFlags.add(false);
          }
        }
      }

      for (Arrow arrow : arrows)
        arrow.position = host.drawer.toScreen(arrow.origin);

      drawArrows(arrows, lineColor, showArrows, showValues);
      return true;
    }
}
