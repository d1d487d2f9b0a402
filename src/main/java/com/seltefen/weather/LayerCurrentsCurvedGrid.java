/*
 * Draws current arrows over the curvilinear grid held by a KustfijnSource. refresh finds the grid
 * of the VELU variable and selects the time frame for the host timestamp. It then walks the cells
 * in the visible latitude band that also lie inside the longitude bounds. For each such cell it
 * measures the projected pixel spacing to the right and lower neighbours and thins the arrows to
 * power-of-two strides from that spacing. Last it fills in each arrow's vector and hands the list
 * to drawArrows.
 */
package com.seltefen.weather;

import android.graphics.Point;
import android.util.Log;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class LayerCurrentsCurvedGrid extends ArrowLayer {
  private Calendar calendar = Calendar.getInstance();
  private int arrowColor;
  private boolean showLabels;

  public LayerCurrentsCurvedGrid(MeteoOverlay ov, String title, MeteoTidesSource grid) {
    super(ov, title, grid);

    DisplayUtils.printCallerName();
    // Colour and label switch are copied from the settings once here, and refresh uses only these
    // copies.
    arrowColor = settings.iconIndex;
    showLabels = settings.enabled;

    // The cast requires grid to be a KustfijnSource; any other MeteoTidesSource throws
    // ClassCastException here and again in refresh.
    KustfijnSource KS = (KustfijnSource) this.grid;
    KS.updateOverlayFlags(this);
  }

  @Override
  public boolean refresh() {
    Log.d("popke", "LayerCurrentsCurvedGrid::drawOnCanvas");
    KustfijnSource KS = (KustfijnSource) grid;
    KustfijnSource.GridFile gridData = KS.gridData;
    // Without a loaded grid file drawArrows is never reached and false is returned.
    if (gridData == null)
      return false;

    KustfijnSource.Grid curvedGrid = null;
    // Only the grid of the VELU variable supplies positions; the first match wins, and without one
    // nothing is drawn.
    for (KustfijnSource.GridVariable gv : gridData.variables) {
      if (gv.name.equals("VELU")) {
        curvedGrid = gridData.grids[gv.gridIndex];
        break;
      }
    }
    if (curvedGrid == null)
      return false;

    // A numberDensityPos of 1 starts a fresh visibleFlags list; other values, including the -1
    // default when unset, leave it as it is.
    filterMode = host.preferences.getInt("numberDensityPos", -1);
    if (filterMode == 1)
      visibleFlags = new ArrayList<Boolean>();

    // The time frame must be selected before getCurrentVector is called below; a timeIndex of -1
    // means no frame matches host.timestamp.
    KS.selectTimeframe(KS.findVariable("VELU"), host.timestamp);
    if (KS.timeIndex == -1)
      return false;

    int[] cellRange = new int [2]; // cell index range
    // cellRange receives the first and last cell index, used inclusively by the loop, for the
    // visible latitude band; longitude is checked per cell inside the loop.
    curvedGrid.findCellRange(cellRange, host.drawer.geoBounds.minLat, host.drawer.geoBounds.maxLat);

    Log.d("popke", "LayerCurrentsCurvedGrid::drawOnCanvas 1");

    // 1) calculate potential pixels
    ArrayList<Arrow> arrows = new ArrayList<Arrow>();
    for (int i = cellRange[0]; i <= cellRange[1]; i++) {
      // index is the node position in the full width-by-height grid and drives the row and column
      // arithmetic, while i indexes lats, lons and extraValues.
      int index = curvedGrid.cellToNode[i];

      double x = curvedGrid.lons[i];
      if (DisplayUtils.isInRange(x, host.drawer.geoBounds.minLon, host.drawer.geoBounds.maxLon))
      {
        final int minDistX = DisplayUtils.dpToPx(30);
        final int minDistY = DisplayUtils.dpToPx(60);

        // markerStepX
        Point po0 = null, po1 = null;
        int markerStepX = Integer.MAX_VALUE, markerStepY = Integer.MAX_VALUE;
        // extraValues is allocated once per grid and holds, per cell, the last measured pixel
        // distance to the right neighbour or a flag value.
        if (curvedGrid.extraValues==null) {
          curvedGrid.extraValues = new float[curvedGrid.pointCount];
          Arrays.fill(curvedGrid.extraValues, KustfijnSource.Grid.minusOneFlag);
        }

        // A right neighbour exists when the node is not in the last column and that neighbour's
        // nodeIndexByCell slot is not -1; otherwise minusTwoFlag marks the cell and both column
        // strides stay Integer.MAX_VALUE.
        if ((index + 1) % curvedGrid.width != 0 && curvedGrid.nodeIndexByCell[index + 1] != -1) {
          int index_node2 = curvedGrid.nodeIndexByCell[index + 1];

          po0 = host.drawer.project(new GeoPoint(curvedGrid.lats[i], curvedGrid.lons[i]));
          po1 = host.drawer.project(new GeoPoint(curvedGrid.lats[index_node2], curvedGrid.lons[index_node2]));
          curvedGrid.extraValues[i] = (float) Math.sqrt(Math.pow(po0.x - po1.x, 2) + Math.pow(po0.y - po1.y, 2));
        } else
          curvedGrid.extraValues[i] = KustfijnSource.Grid.minusTwoFlag;

        if (curvedGrid.extraValues[i] != KustfijnSource.Grid.minusTwoFlag) {
          // markerStepX
          markerStepX = (int) (minDistX / curvedGrid.extraValues[i]) + 1;
          int j = 1;
          while (j < markerStepX) j *= 2;
          markerStepX = j;

          markerStepY = (int) (minDistY / curvedGrid.extraValues[i]) + 1;
          j = 1;
          while (j < markerStepY) j *= 2;
          markerStepY = j;
        }

        int markerStepXh = Integer.MAX_VALUE;
        int markerStepYh;
        // The same measure is taken against the node one row down. It exists unless the node is in
        // the last row or its slot is -1, and in that case both row strides stay
        // Integer.MAX_VALUE.
        if ((int) (index / curvedGrid.width) != curvedGrid.height - 1 && curvedGrid.nodeIndexByCell[index + curvedGrid.width] != -1) {
          int index_node2 = curvedGrid.nodeIndexByCell[index + curvedGrid.width];

          if (po0==null)
            po0 = host.drawer.project(new GeoPoint(curvedGrid.lats[i], curvedGrid.lons[i]));
          po1 = host.drawer.project(new GeoPoint(curvedGrid.lats[index_node2], curvedGrid.lons[index_node2]));
          float dist = (float) Math.sqrt(Math.pow(po0.x-po1.x, 2)+Math.pow(po0.y-po1.y, 2));
          // markerStepX
          int j = 1;
          markerStepXh = (int) (minDistX / dist) + 1;
          while (j < markerStepXh) j *= 2;
          markerStepXh = j;

          j = 1;
          markerStepYh = (int) (minDistY / dist) + 1;
          while (j < markerStepYh) j *= 2;
          markerStepYh = j;
        } else
          markerStepYh = Integer.MAX_VALUE;

        int xi = index % curvedGrid.width;
        int yi = index / curvedGrid.width;
        if (KS.hasWeatherOverlay) {
          // With a weather overlay, the kept arrows are at least two columns and two rows apart.
          markerStepX = Math.max(2, markerStepX);
          markerStepXh = Math.max(2, markerStepXh);
        }
        // A node is kept when its column and row are multiples of the strides; a stride of
        // Integer.MAX_VALUE lets only column or row 0 through, since smaller values are unchanged
        // by the modulo.
        if (xi % markerStepX <= 0 && yi % markerStepXh <= 0) {
          Arrow arrow = new Arrow();
          // An already projected point is reused, with x wrapped and y offset into screen space;
          // otherwise the cell's lat/lon is projected directly.
          arrow.position = (po0==null)? host.drawer.toScreen(new GeoPoint(curvedGrid.lats[i], x)) : new Point(host.drawer.wrapX(po0.x), host.drawer.offsetY(po0.y));
          arrow.index = i;
          // Without a weather overlay, arrows on the 30 dp lattice stay in the list but are hidden
          // unless they also fall on the coarser column and row strides derived from 60 dp.
          arrow.hidden = !KS.hasWeatherOverlay && !(xi%markerStepY==0 && yi%markerStepYh==0);
          arrows.add(arrow);
        }
      }
    }

    Log.d("popke", "LayerCurrentsCurvedGrid::drawOnCanvas 2");

    // look up the current vectors for the collected positions
    for(int i=0; i < arrows.size(); i++) {
      double[] uv;
      // A non-negative index reads the stored vector of that cell; a negative one calls
      // getCurrentAt with the arrow's speed and direction as arguments. A null result leaves the
      // arrow's values unchanged.
      if (arrows.get(i).index >= 0)
        uv = KS.getCurrentVector(arrows.get(i).index);
      else
        uv = KS.getCurrentAt(arrows.get(i).speed, arrows.get(i).direction);
      if (uv != null ) {
        arrows.get(i).speed = uv[0];
        arrows.get(i).direction = uv[1];
      }
    }

    Log.d("popke", "LayerCurrentsCurvedGrid::drawOnCanvas 3");

    // Arrows are drawn unconditionally here; showLabels switches the value text, as showValues
    // does in the grid-points layer.
    drawArrows(arrows, arrowColor, true, showLabels);

    Log.d("popke", "LayerCurrentsCurvedGrid::drawOnCanvas 4");

    return true;
  }
}
