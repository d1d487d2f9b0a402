/*
 * Builds contour lines on the curvilinear grid of the SEP variable from a sub-grid of sampled
 * values. computeContours records, for each edge between neighbouring samples, the crossings where
 * the value changes level band. Each cell's edge crossings are handed to a pairing step that fills
 * a flat list of segment endpoints. Segments that share an endpoint are chained into lines, lines
 * that share an end are merged, and short lines and back-and-forth spikes are removed. The results
 * fill the inherited lines and levels lists, kept index-aligned. drawValueLabel renders a level
 * value as rotated, haloed text.
 */
package com.seltefen.weather;

import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseArray;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class LayerLevelsCurvedGrid extends IsoLinesLayer {
    protected int[] dashPattern = null;
    /**
     * In the rectangular path, an edge whose two values differ by this much or more gets no
     * crossings; the default accepts every finite difference.
     */
    protected float maxDelta = Float.MAX_VALUE;
    protected float levelInterval;
    protected long timeOffset;
    /**
     * -1 means no level is selected; any other value makes every edge between two valid samples
     * produce crossings, even when both samples lie in the same band.
     */
    protected long selectedLevel = -1;
    private String gridType;

    public LayerLevelsCurvedGrid(MeteoOverlay host, String title, MeteoTidesSource grid) {
        super(host, title, grid);
    }

    static protected int maxSegments = 15;
    
    @Override
    protected float valueAt(int index) {
      // Fixed at 0 here; contour values come from the data array given to computeContours.
      return 0.0f;
    }
    
    protected void drawValueLabel(Point p, long val, int color) {
      // Values arrive as scaled integers: a level of 2500000 is shown as 2.5.
      float v = val / 1000000f;
      host.drawer.rotateCanvas(p.x, p.y);
      host.drawer.paint.setAntiAlias(true);
  
      // First pass: a translucent white fill with a 3 dp round-joined stroke forms a halo behind
      // the text.
      host.drawer.paint.setColor(0xa0ffffff);
      host.drawer.paint.setTextSize(DisplayUtils.scale((float) DisplayUtils.dpToPx(LayerHelper.defaultLimit)));
      host.drawer.paint.setTextAlign(Paint.Align.CENTER);
      host.drawer.paint.setStyle(Paint.Style.FILL_AND_STROKE);
      host.drawer.paint.setStrokeWidth(host.drawer.dpToPx(3f));
      host.drawer.paint.setStrokeJoin(Paint.Join.ROUND);
      // Adding half the text size to y moves the baseline down, so the text sits roughly centred
      // on p.
      host.drawer.canvas.drawText("" + v, p.x, p.y + host.drawer.paint.getTextSize() / 2f, host.drawer.paint);
  
      // text fill
      host.drawer.paint.setStyle(Paint.Style.FILL);
      host.drawer.paint.setColor(color);
      host.drawer.canvas.drawText("" + v, p.x, p.y + host.drawer.paint.getTextSize() / 2f, host.drawer.paint);
  
      // Undoes the rotation from rotateCanvas above; the two calls must stay paired.
      host.drawer.restoreCanvas();
    }
    
    protected void computeContours(MeteoTidesSource.DataType dataType, float[] data, int[] subGridOffset, int[] subGridSize, int lodStride, float[] dataTriangles) {
      // levels and lines are replaced on every call, so earlier contours are discarded.
      levels = new ArrayList<Long>();
      lines = new ArrayList<ArrayList<int[]>>();
      ArrayList<int[]> segments = new ArrayList<int[]>();
      ArrayList<Long> labels = new ArrayList<Long>();

      // Each map is keyed by the sub-grid index of the edge's first sample: the left end for
      // horizontal, the upper end for vertical, and the upper-left for diagonal edges.
      SparseArray<Crossing[]> horizontalCrossings = new SparseArray<Crossing[]>();     // horizontale segmenten
      SparseArray<Crossing[]> verticalCrossings = new SparseArray<Crossing[]>();       // verticale segmenten
      SparseArray<Crossing[]> diagonalCrossings = new SparseArray<Crossing[]>();       // diagonale segmenten

      // gridType is set just before the test, so the rectangular branch runs; the null diagonal
      // map is not read on that path because joinTriangularSegments checks gridType again.
      gridType = "rectangular";

      if (gridType.equals("triangular")) {
        collectTriangularSegments(subGridOffset, subGridSize[0], subGridSize[1], data, lodStride, horizontalCrossings, verticalCrossings, diagonalCrossings);
        joinTriangularSegments(segments, labels, subGridSize[0], subGridSize[1], horizontalCrossings, verticalCrossings, diagonalCrossings);
      }
      else if (gridType.equals("rectangular")) {
        collectRectangularSegments(subGridOffset, subGridSize[0], subGridSize[1], data, lodStride, horizontalCrossings, verticalCrossings);
        joinTriangularSegments(segments, labels, subGridSize[0], subGridSize[1], horizontalCrossings, verticalCrossings, null);
      }
    }

    private void collectRectangularSegments(int[] subGridOffset,
                                           int subGridWidth, int subGridHeight,
                                           float[] data, int lodStride,
                                           SparseArray<Crossing[]> horizontal,
                                           SparseArray<Crossing[]> vertical) {
      KustfijnSource KS = (KustfijnSource) grid;

      KustfijnSource.GridFile gridData = KS.gridData;
      // Node coordinates for all edges come from the grid of the SEP variable.
      KustfijnSource.Grid curvedGrid = gridData.grids[KS.findVariable("SEP").gridIndex];

      for (int y = 0; y < subGridHeight; y++) {
        for (int x = 0; x < subGridWidth; x++) {
          // data holds the sub-grid row by row, with subGridWidth samples per row.
          int index = y * subGridWidth + x;

          float val0 = data[index];

          // Sub-grid (x, y) maps to the full-grid cell at offset + position * lodStride, then to a
          // node index into lons and lats. Example: offset (10, 4), lodStride 2, x 3, y 1 give row
          // 6 and column 16, so cell 6 * width + 16.
          int index_node = curvedGrid.nodeIndexByCell[(subGridOffset[1] + y * lodStride) * curvedGrid.width + subGridOffset[0] + x * lodStride];

          // horizontale segmenten
          if (x < subGridWidth - 1) {
            float val1 = data[index + 1];
            if (val0 != -8.388609E06F && val1 != -8.388609E06F) {  // no-data flag
              // Level bands are floor(value / levelInterval). Example with interval 0.5: 1.2 gives
              // 2 and 1.7 gives 3, so the edge is crossed; 1.2 and 1.4 both give 2 and are skipped
              // unless a level is selected.
              long level0 = Math.round(Math.floor(val0 / levelInterval));
              long level1 = Math.round(Math.floor(val1 / levelInterval));

              if ((level0 != level1 || selectedLevel != -1) && Math.abs(val1 - val0) < maxDelta) {
                int index_node2 = curvedGrid.nodeIndexByCell[(subGridOffset[1] + y * lodStride) * curvedGrid.width + subGridOffset[0] + (x + 1) * lodStride];
                // Endpoints are passed as {lon, lat} in microdegrees; the returned crossings are
                // stored under the left sample's index.
                Crossing[] crossings = offsetSegments(val0, val1, timeOffset, dashPattern, selectedLevel,
                        new int[]{(int) (curvedGrid.lons[index_node] * 1E6), (int) (curvedGrid.lats[index_node] * 1E6)},
                        new int[]{(int) (curvedGrid.lons[index_node2] * 1E6), (int) (curvedGrid.lats[index_node2] * 1E6)});

                horizontal.append(index, crossings);
              }
            }
          }

          // verticale segmenten
          if (y < subGridHeight - 1) {
            // The sample directly below lies subGridWidth entries further on in data.
            float val2 = data[index + subGridWidth];

            if (val0 != -8.388609E06F && val2 != -8.388609E06F) {
              long level0 = Math.round(Math.floor(val0 / levelInterval));
              long level1 = Math.round(Math.floor(val2 / levelInterval));

              if ((level0 != level1 || selectedLevel != -1) && Math.abs(val2 - val0) < maxDelta) {
                // The node below lies lodStride full-grid rows down.
                int index_node2 = curvedGrid.nodeIndexByCell[(subGridOffset[1] + (y + 1) * lodStride) * curvedGrid.width + subGridOffset[0] + x * lodStride];
                Crossing[] crossings = offsetSegments(val0, val2, timeOffset, dashPattern, selectedLevel,
                        new int[]{(int) (curvedGrid.lons[index_node] * 1E6), (int) (curvedGrid.lats[index_node] * 1E6)},
                        new int[]{(int) (curvedGrid.lons[index_node2] * 1E6), (int) (curvedGrid.lats[index_node2] * 1E6)});
                vertical.append(index, crossings);
              }
            }
          }
        }
      }
    }

    private void collectTriangularSegments(int[] subGridOffset,
                                           int subGridWidth, int subGridHeight,
                                           float[] data, int lodStride,
                                           SparseArray<Crossing[]> horizontal,
                                           SparseArray<Crossing[]> vertical,
                                           SparseArray<Crossing[]> diagonal) {

      KustfijnSource KS = (KustfijnSource) grid;

      KustfijnSource.GridFile gridData = KS.gridData;
      KustfijnSource.Grid curvedGrid = gridData.grids[KS.findVariable("SEP").gridIndex];

      for (int y = 0; y < subGridHeight; y++) {
        for (int x = 0; x < subGridWidth; x++) {
          int index = y * subGridWidth + x;

          float val0 = data[index];

          int index_node = curvedGrid.nodeIndexByCell[(subGridOffset[1] + y * lodStride) * curvedGrid.width + subGridOffset[0] + x * lodStride];

          // horizontale segmenten
          if (x < subGridWidth - 1) {
            float val1 = data[index + 1];
            if (val0 != -8.388609E06F && val1 != -8.388609E06F) {  // no-data flag
              long level0 = Math.round(Math.floor(val0 / levelInterval));
              long level1 = Math.round(Math.floor(val1 / levelInterval));

              // Unlike the rectangular path, no maxDelta limit applies here.
              if (level0 != level1 || selectedLevel != -1) {
                int index_node2 = curvedGrid.nodeIndexByCell[(subGridOffset[1] + y * lodStride) * curvedGrid.width + subGridOffset[0] + (x + 1) * lodStride];
                Crossing[] crossings = offsetSegments(val0, val1, timeOffset, dashPattern, selectedLevel,
                        new int[]{(int) (curvedGrid.lons[index_node] * 1E6), (int) (curvedGrid.lats[index_node] * 1E6)},
                        new int[]{(int) (curvedGrid.lons[index_node2] * 1E6), (int) (curvedGrid.lats[index_node2] * 1E6)});

                horizontal.append(index, crossings);
              }
            }
          }

          // verticale segmenten
          if (y < subGridHeight - 1) {
            float val2 = data[index + subGridWidth];

            if (val0 != -8.388609E06F && val2 != -8.388609E06F) {
              long level0 = Math.round(Math.floor(val0 / levelInterval));
              long level1 = Math.round(Math.floor(val2 / levelInterval));

              if (level0 != level1 || selectedLevel != -1) {
                int index_node2 = curvedGrid.nodeIndexByCell[(subGridOffset[1] + (y + 1) * lodStride) * curvedGrid.width + subGridOffset[0] + x * lodStride];
                Crossing[] crossings = offsetSegments(val0, val2, timeOffset, dashPattern, selectedLevel,
                        new int[]{(int) (curvedGrid.lons[index_node] * 1E6), (int) (curvedGrid.lats[index_node] * 1E6)},
                        new int[]{(int) (curvedGrid.lons[index_node2] * 1E6), (int) (curvedGrid.lats[index_node2] * 1E6)});
                vertical.append(index, crossings);
              }
            }
          }

          // diagonale segmenten
          if (x < subGridWidth - 1 && y < subGridHeight - 1) {
            // Diagonal edges run from each sample to its lower-right neighbour, splitting each
            // cell into an upper and a lower triangle.
            float val3 = data[index + subGridWidth + 1];

            if (val0 != -8.388609E06F && val3 != -8.388609E06F) {  // no-data flag
              long level0 = Math.round(Math.floor(val0 / levelInterval));
              long level1 = Math.round(Math.floor(val3 / levelInterval));

              if (level0 != level1 || selectedLevel != -1) {
                int index_node2 = curvedGrid.nodeIndexByCell[(subGridOffset[1] + (y + 1) * lodStride) * curvedGrid.width + subGridOffset[0] + (x + 1) * lodStride];
                Crossing[] crossings = offsetSegments(val0, val3, timeOffset, dashPattern, selectedLevel,
                        new int[]{(int) (curvedGrid.lons[index_node] * 1E6), (int) (curvedGrid.lats[index_node] * 1E6)},
                        new int[]{(int) (curvedGrid.lons[index_node2] * 1E6), (int) (curvedGrid.lats[index_node2] * 1E6)});
                // Stored under the upper-left sample's index.
                diagonal.append(index, crossings);
              }
            }
          }
        }
      }
    }

    private void joinTriangularSegments(ArrayList<int[]> segments,
                                        ArrayList<Long> labels,
                                        int subGridWidth, int subGridHeight,
                                        SparseArray<Crossing[]> horizontal,
                                        SparseArray<Crossing[]> vertical,
                                        SparseArray<Crossing[]> diagonal) {
      // Tracing fills segments with endpoint pairs, entries d and d+1 forming one segment, and
      // fills labels with one level per pair, read as labels.get(d / 2).
      if (gridType.equals("triangular"))
        traceTriangularCells(segments, labels, subGridWidth, subGridHeight, horizontal, vertical, diagonal);
      else if (gridType.equals("rectangular"))
        traceRectangularCells(segments, labels, subGridWidth, subGridHeight, horizontal, vertical);

      // get all lines
      int d = 0;
      try {
        while (d < segments.size()) {
          boolean found = false;
          // Greedy chaining: the segment joins the first line whose first or last point equals one
          // of its ends, and the other end is added on that side so the shared point is not stored
          // twice.
          for (ArrayList<int[]> line : lines) {
            int[] a = segments.get(d);
            int[] b = segments.get(d + 1);

            int[] p = line.get(0);
            int[] q = line.get(line.size() - 1);
            if (isSamePoint(a, p)) {
              line.add(0, b);
              found = true;
              break;
            } else if (isSamePoint(a, q)) {
              line.add(b);
              found = true;
              break;
            } else if (isSamePoint(b, p)) {
              line.add(0, a);
              found = true;
              break;
            } else if (isSamePoint(b, q)) {
              line.add(a);
              found = true;
              break;
            }
          }
          // With no match, a new two-point line is started and its level recorded, keeping levels
          // parallel to lines.
          if (found == false) {
            ArrayList<int[]> line = new ArrayList<int[]>();
            line.add(segments.get(d));
            line.add(segments.get(d + 1));
            lines.add(line);
            levels.add(labels.get(d / 2));
          }
          d += 2;
        }
      } catch (ConcurrentModificationException e) {
        // On this exception the method returns at once, leaving lines as far as built and skipping
        // the merge and cleanup passes.
        Log.e("popke", "LayerLevelsCurvedGrid: ConcurrentModificationException workaround");
        return;
      }

      // join remaining segments
      try {
        // Second pass merges whole lines that share an end. The merged result ends up at index j
        // and line i is emptied, so a chain can keep growing as later values of i reach it; the
        // empty entries and their levels are removed below.
        for (int i = 0; i < lines.size() - 1; i++) {
          ArrayList<int[]> line1 = lines.get(i);

          for (int j = i + 1; j < lines.size(); j++) {
            ArrayList<int[]> line2 = lines.get(j);

            // Start meets start: line1's points after the shared one are prepended one by one,
            // which reverses them. Example: line1 [A,B,C] and line2 [A,D] give [C,B,A,D].
            if (isSamePoint(line1.get(0), line2.get(0))) {
              for (int index = 1; index < line1.size(); index++)
                line2.add(0, line1.get(index));
              line1.clear();
              break;
            } else if (isSamePoint(line1.get(0), line2.get(line2.size() - 1))) {
              // Start of line1 meets end of line2: line2 drops its copy of the shared point, then
              // line1 follows in order.
              line2.remove(line2.size() - 1);
              line2.addAll(line1);
              line1.clear();
              break;
            } else if (isSamePoint(line1.get(line1.size() - 1), line2.get(0))) {
              // End of line1 meets start of line2: line1 drops the shared point, takes line2's
              // points and is stored at j, while slot i gets a new empty list.
              line1.remove(line1.size() - 1);
              line1.addAll(line2);
              lines.set(j, line1);
              lines.set(i, new ArrayList<int[]>());
              break;
            } else if (isSamePoint(line1.get(line1.size() - 1), line2.get(line2.size() - 1))) {
              // End meets end: line1 is appended backwards, skipping its last point, which line2
              // already ends with.
              for (int index = line1.size() - 2; index >= 0; index--)
                line2.add(line1.get(index));

              line1.clear();
              break;
            }
          }
        }
      } catch (IndexOutOfBoundsException ex) {
        // The exception is only logged; lines stay as merged so far and the cleanup below still
        // runs.
        Log.e("popke", "IndexOutOfBoundsException, 1 x een crashreport over geweest. \n"+((ex.getMessage() == null)?"e.getMessage() == null":ex.getMessage()));
      }

      // kill the short and empty lines
      int j = 0;
      // Lines of zero or one point are removed together with the level at the same index.
      while (j < lines.size()) {
        if (lines.get(j).size() <= 1) {
          lines.remove(j);
          levels.remove(j);
        } else {
          j++;
        }
      }

      // eliminate double points in lines
      for (int k=0; k < lines.size(); k++) {
        ArrayList<int[]> intArrays = lines.get(k);

        int i = 0;
        // A point equal to the one two places ahead marks a back-and-forth spike, and removing
        // points i and i+1 turns A,B,A,C into A,C. i is not advanced after a removal, so the new
        // neighbours are checked too.
        while (i < intArrays.size()-2) {
          if (intArrays.get(i)[0] == intArrays.get(i+2)[0] && intArrays.get(i)[1] == intArrays.get(i+2)[1]) {
            intArrays.remove(i);
            intArrays.remove(i);
          }
          else
            i++;
        }
      }
    }

    private void traceTriangularCells(ArrayList<int[]> segments,
                                      ArrayList<Long> labels,
                                      int subGridWidth,
                                      int subGridHeight,
                                      SparseArray<Crossing[]> horizontal,
                                      SparseArray<Crossing[]> vertical,
                                      SparseArray<Crossing[]> diagonal) {
      // Each cell between samples (x, y) and (x+1, y+1) is split along its diagonal into two
      // triangles. A triangle is skipped only when none of its three edges has crossings, and
      // missing edges are passed as empty arrays.
      for (int y = 0; y < subGridHeight - 1; y++) {
        for (int x = 0; x < subGridWidth - 1; x++) {
          // i0 is the top-left sample; the upper triangle uses its top edge (i0), its right edge
          // (vertical at i0 + 1) and the diagonal (i0).
          int i0 = y * subGridWidth + x;

          // bovenste driehoekje
          if (horizontal.get(i0) != null || vertical.get(i0 + 1) != null || diagonal.get(i0) != null)
            pairSegments(segments, labels, new Crossing[][]{
                    (Crossing[]) horizontal.get(i0, new Crossing[0]),  // hor boven
                    (Crossing[]) vertical.get(i0 + 1, new Crossing[0]),   // ver rechts
                    (Crossing[]) diagonal.get(i0, new Crossing[0])     // dia onderen
            });

          // onderste driehoekje
          int i1 = (y + 1) * subGridWidth + x;
          // Lower triangle: the diagonal, the bottom edge keyed by the sample below, and the left
          // edge keyed by i0.
          if (horizontal.get(i1) != null || vertical.get(i0) != null || diagonal.get(i0) != null)
            pairSegments(segments, labels, new Crossing[][]{
                    (Crossing[]) diagonal.get(i0, new Crossing[0]),  // dia bovenen
                    (Crossing[]) horizontal.get(i1, new Crossing[0]),    // hor onder
                    (Crossing[]) vertical.get(i0, new Crossing[0])     // ver links
            });
        }
      }
    }

  private void traceRectangularCells(ArrayList<int[]> segments,
                                     ArrayList<Long> labels,
                                     int subGridWidth, int subGridHeight,
                                     SparseArray<Crossing[]> horizontal,
                                     SparseArray<Crossing[]> vertical) {
      for (int y = 0; y < subGridHeight - 1; y++) {
        for (int x = 0; x < subGridWidth - 1; x++) {

          // A cell is handled when any of its four edges has crossings.
          if (horizontal.get((y + 1) * subGridWidth + x) != null ||
                  horizontal.get(y * subGridWidth + x) != null ||
                  vertical.get(y * subGridWidth + x) != null ||
                  vertical.get(y * subGridWidth + x + 1) != null) {

            // Edges are ordered top, right, bottom, left around the cell, with empty arrays where
            // there are no crossings, and handed to pairDiagonals.
            Crossing[][] crossings = new Crossing[4][];
            crossings[0] = horizontal.get(y * subGridWidth + x, new Crossing[0]);  // hor boven
            crossings[1] = vertical.get(y * subGridWidth + x + 1, new Crossing[0]); // ver rechts
            crossings[2] = horizontal.get((y + 1) * subGridWidth + x, new Crossing[0]); // hor onder
            crossings[3] = vertical.get(y * subGridWidth + x, new Crossing[0]);   // ver links

            pairDiagonals(segments, labels, crossings);
          }
        }
      }
    }

}
