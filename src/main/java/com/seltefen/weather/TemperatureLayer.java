/*
 * Paints a temperature map: a colored field of bands, gray isolines, and numeric readings at
 * spaced points. release lays a checkerboard of sample positions over the drawer bounds and stores
 * their geographic coordinates. refresh then builds screen cells from a thinned grid, builds
 * contour lines, interpolates a temperature at each sample, and draws cells, lines and readings in
 * that order so the text ends up on top. Band colors come from colorFor, which caches a color ramp
 * built by interpolateColor. samples persists between calls, so readings appear only once release
 * has run while the enabled setting is on.
 */
package com.seltefen.weather;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseIntArray;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.map.view.MapView;
import com.seltefen.util.DisplayUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class TemperatureLayer extends IsoLinesLayer {
    /**
     * Copied from the superclass lines after each buildLines call; buildPath reads each int pair
     * as longitude then latitude in millionths of a degree.
     */
    private ArrayList<ArrayList<int[]>> contours = new ArrayList();
    private ArrayList<Cell> cells = new ArrayList();
    /**
     * Filled lazily by colorFor with one color per whole degree; null until first use.
     */
    SparseIntArray colorCache = null;
    /**
     * ORed into every band color after its low three bytes are kept, supplying the top byte for
     * cells.
     */
    int alphaBits = 1073741824;
    ArrayList<Sample> samples = new ArrayList();
    /**
     * Read once at construction; release builds samples only when it is true.
     */
    private boolean enabled = settings.enabled;

    /**
     * One rectangle of the band field in screen pixels. alpha is -1 when pixels holds a per-pixel
     * block; otherwise it holds the single color for the whole rectangle and pixels is null.
     */
    class Cell {
        int alpha;
        int height;
        int[] pixels;
        int width;
        int x;
        int y;

        Cell(int xIn, int yIn, int widthIn, int heightIn, int alphaIn, int[] pixelsIn) {
            this.x = xIn;
            this.y = yIn;
            this.width = widthIn;
            this.height = heightIn;
            this.alpha = alphaIn;
            this.pixels = pixelsIn;
        }
    }

    /**
     * A reading position: the screen point from release, its geographic coordinate, and the value
     * refresh interpolates there.
     */
    class Sample {
        org.osmdroid.util.GeoPoint coord;
        int x;
        int y;
        float value;
    }

    public TemperatureLayer(MeteoOverlay drawer, String name, MeteoTidesSource grid) {
        super(drawer, name, grid);
    }

    @Override
    public void release() {
        if (this.enabled) {
            int gridSize = this.host.drawer.dpToPx(125);
            Rect mapViewBounds = this.host.drawer.mapView.getScreenRect(null);
            this.samples = new ArrayList();
            // Start values are truncated to multiples of gridSize, so the lattice is anchored to
            // fixed screen positions rather than to the current bounds.
            for (int y = (this.host.drawer.bounds.top / gridSize) * gridSize; y < this.host.drawer.bounds.bottom; y += gridSize) {
                for (int x = (this.host.drawer.bounds.left / gridSize) * gridSize; x < this.host.drawer.bounds.right; x += gridSize) {
                    // checkerboard pattern of label positions
                    if ((x % (gridSize * 2) == 0 && y % (gridSize * 2) == 0) || ((x + gridSize) % (gridSize * 2) == 0 && (y + gridSize) % (gridSize * 2) == 0)) {
                        // Example with gridSize 100: (0,0) and (100,100) pass the test, while
                        // (100,0) and (0,100) do not.
                        Sample item = new Sample();
                        item.x = x;
                        item.y = y;
                        // The geographic coordinate is computed once here, so refresh only has to
                        // interpolate and re-project it.
                        item.coord = (org.osmdroid.util.GeoPoint) pointToGeo(mapViewBounds, x, y);
                        this.samples.add(item);
                    }
                }
            }
        }
    }

    @Override
    public boolean refresh() {
        DisplayUtils.printCallerName();
        boolean result = super.refresh();
        if (result && this.grid.interpolationFraction != -1.0) {
            // Only one spacing is offered, so buildCells always bands in steps of 2.
            this.intervals = new int[]{2};
            // buildCells reads intervals, so it must follow the assignment above.
            this.cells = buildCells();
            buildLines(MeteoTidesSource.DataType.Temperature, 0);
            this.contours = this.lines;
            int i = 0;
            // Removes samples whose interpolation returns the missing marker, advancing i only
            // when nothing was removed so that no element is skipped.
            while (i < this.samples.size()) {
                Sample sample = (Sample) this.samples.get(i);
                sample.value = sampleTemperature(sample.coord);
                // -8388609 marks a missing grid value
                if (sample.value == -8388609.0f) {
                    this.samples.remove(i);
                } else {
                    i++;
                }
            }
            Iterator it = this.cells.iterator();
            while (it.hasNext()) {
                Cell cell = (Cell) it.next();
                // Plain-color cells are filled as rectangles; the corners are reordered so a
                // negative width or height still yields a valid Rect.
                if (cell.alpha != -1) {
                    int left = cell.x;
                    int top = cell.y;
                    int right = left + cell.width;
                    int bottom = top + cell.height;
                    if (right < left) {
                        left = right;
                        right = cell.x;
                    }
                    if (bottom < top) {
                        top = bottom;
                        bottom = cell.y;
                    }
                    this.host.drawer.paint.setColor(cell.alpha);
                    this.host.drawer.canvas.drawRect(new Rect(left, top, right, bottom), this.host.drawer.paint);
                } else {
                    Math.abs(cell.width);
                    try {
                        // This drawBitmap overload takes the int color array directly with stride
                        // cell.width and hasAlpha true, so the top byte set by alphaBits is used.
                        // An empty block is skipped, and any exception is logged so the remaining
                        // cells still draw.
                        if (cell.pixels.length > 0) {
                            this.host.drawer.canvas.drawBitmap(cell.pixels, 0, cell.width, cell.x, cell.y, cell.width, cell.height, true, null);
                        }
                    } catch (Exception e) {
                        Log.e("devlog", "LayerTemperature outofbounds exception caught in drawBitmap");
                        Log.d("devlog", "LayerTemperature " + cell.pixels.length + " " + cell.width + " " + cell.x + " " + cell.y + " " + cell.width + " " + cell.height);
                    }
                }
            }
            // Drawn after the cells so the lines lie over the field.
            Point[] points = new Point[this.contours.size()];
            for (int index = 0; index < this.contours.size(); index++) {
                ArrayList<int[]> contour = (ArrayList) this.contours.get(index);
                if (contour.size() > 1) {
                    Path path = buildPath(this.host.drawer.canvas, contour, points, index);
                    this.host.drawer.paint.setStrokeCap(Paint.Cap.ROUND);
                    this.host.drawer.paint.setStyle(Paint.Style.STROKE);
                    this.host.drawer.paint.setAntiAlias(true);
                    this.host.drawer.paint.setColor(-2139062144);
                    this.host.drawer.paint.setStrokeWidth(this.host.drawer.dpToPx(1.5f));
                    this.host.drawer.canvas.drawPath(path, this.host.drawer.paint);
                }
            }
            // Each sample's stored coordinate is re-projected with toScreen, so the reading
            // follows the map even when it has moved since release.
            it = this.samples.iterator();
            while (it.hasNext()) {
                Sample sample = (Sample) it.next();
                drawValue(this.host.drawer.toScreen(sample.coord), sample.value);
            }
            return true;
        }
        return false;
    }

    private float sampleTemperature(org.osmdroid.api.IGeoPoint coord) {
        return this.grid.interpolateValue(coord, MeteoTidesSource.DataType.Temperature);
    }

    /**
     * fromPixels works in view-relative pixels, so the intrinsic screen rect's top-left corner is
     * subtracted from the drawer coordinates first.
     */
    private org.osmdroid.api.IGeoPoint pointToGeo(Rect mapViewBounds, int x, int y) {
        MapView.Projection projection = this.host.drawer.mapView.getProjection();
        Rect viewport = this.host.drawer.mapView.getIntrinsicScreenRect(null);
        return projection.fromPixels(x - viewport.left, y - viewport.top);
    }

    /**
     * Samples the temperature grid at a step derived from scaleX and scaleY and keeps only columns
     * and rows near the drawer's geographic bounds. It turns each square of four neighboring
     * samples into a Cell clipped to the visible map area. Returns an empty list when fewer than
     * two columns or rows remain.
     */
    private ArrayList<Cell> buildCells() {
        int x;
        int y;
        double gridSpacing = 20.0d;
        // Example: with scaleX 3.0, 20 / 3.0 truncates to 6, so xStep is 7; the +1 keeps the step
        // at least 1 even when the scale exceeds 20.
        int xStep = ((int) (gridSpacing / this.scaleX)) + 1;
        int yStep = ((int) (gridSpacing / this.scaleY)) + 1;
        int startIndex = -1;
        int xSamples = 0;
        for (x = 0; x < this.grid.gridWidth; x += xStep) {
            // A column is kept when its longitude, widened by minLongitude times the step on
            // either side, overlaps the view's longitude span. Later indexing takes the kept
            // columns as startIndex + k * xStep, so they are assumed to form one unbroken run.
            if (this.grid.longitudes[x] + (((double) this.grid.minLongitude) * ((double) xStep)) >= this.host.drawer.geoBounds.minLon && this.grid.longitudes[x] - (((double) xStep) * ((double) this.grid.minLongitude)) <= this.host.drawer.geoBounds.maxLon) {
                if (startIndex == -1) {
                    startIndex = x;
                }
                xSamples++;
            }
        }
        int ySamples = 0;
        int startIndexY = -1;
        for (y = 0; y < this.grid.gridHeight; y += yStep) {
            if (this.grid.latitudes[y] + (((double) this.grid.maxLongitude) * ((double) yStep)) >= this.host.drawer.geoBounds.minLat && this.grid.latitudes[y] - (((double) yStep) * ((double) this.grid.maxLongitude)) <= this.host.drawer.geoBounds.maxLat) {
                if (startIndexY == -1) {
                    startIndexY = y;
                }
                ySamples++;
            }
        }
        // values is row-major over the kept samples: entry i is column i % xSamples of row i /
        // xSamples.
        float[] values = new float[(xSamples * ySamples)];
        int[] xCoords = new int[xSamples];
        int[] yCoords = new int[ySamples];
        if (xSamples <= 1 || ySamples <= 1) {
            return new ArrayList();
        }
        boolean invertX;
        boolean invertY;
        boolean z;
        // If the last kept column projects left of the first, columns are read in reverse so that
        // xCoords rise from left to right and cell widths come out positive; invertY does the same
        // for rows.
        if (this.host.drawer.project(this.grid.longitudes[startIndex + ((xSamples - 1) * xStep)], 0.0d).x < this.host.drawer.project(this.grid.longitudes[startIndex], 0.0d).x) {
            invertX = true;
        } else {
            invertX = false;
        }
        if (this.host.drawer.project(0.0d, this.grid.latitudes[startIndexY + ((ySamples - 1) * yStep)]).y < this.host.drawer.project(0.0d, this.grid.latitudes[startIndexY]).y) {
            invertY = true;
        } else {
            invertY = false;
        }
        float min = 0.0f;
        float max = -1.0f;
        for (int i = 0; i < xSamples * ySamples; i++) {
            if (invertX) {
                x = (xSamples - 1) - (i % xSamples);
            } else {
                x = i % xSamples;
            }
            if (invertY) {
                y = (ySamples - 1) - (i / xSamples);
            } else {
                y = i / xSamples;
            }
            int sampleOffset = (startIndexY + (y * yStep)) * this.grid.gridWidth;
            int idx = (startIndex + (x * xStep)) + sampleOffset;
            if (this.grid.isIndexValid(idx)) {
                float val = this.grid.getInterpolatedValue(MeteoTidesSource.DataType.Temperature, idx);
                values[i] = val;
                min = Math.max(min, val);
                if (max == -1.0f) {
                    max = val;
                } else {
                    max = Math.min(max, val);
                }
            } else {
                // Out-of-range indices get the missing marker, which later excludes every cell
                // touching that sample.
                values[i] = -8388609.0f;
            }
            // Screen x positions are taken from the first row only and screen y positions from the
            // first entry of each row, since every row shares the same columns and every column
            // the same rows.
            if (i < xSamples) {
                xCoords[i] = this.host.drawer.toScreen(this.grid.longitudes[startIndex + (x * xStep)], 0.0d).x;
            }
            if (i % xSamples == 0) {
                yCoords[i / xSamples] = this.host.drawer.toScreen(0.0d, this.grid.latitudes[startIndexY + (y * yStep)]).y;
            }
        }
        // pick the first interval that gives fewer than 6 bands
        int interval = 1;
        for (int intervalIndex = 0; intervalIndex < this.intervals.length; intervalIndex++) {
            interval = this.intervals[intervalIndex];
            if ((min - max) / ((float) interval) < 6.0f) {
                break;
            }
        }
        // Screen edges of the geographic bounds: the maximum latitude gives the top edge and the
        // minimum latitude the bottom edge, as the clipping below expects.
        int minMapX = this.host.drawer.toScreen(this.host.drawer.geoBounds.minLon, 0.0d).x;
        int maxMapY = this.host.drawer.toScreen(0.0d, this.host.drawer.geoBounds.maxLat).y;
        int maxMapX = this.host.drawer.toScreen(this.host.drawer.geoBounds.maxLon, 0.0d).x;
        int minMapY = this.host.drawer.toScreen(0.0d, this.host.drawer.geoBounds.minLat).y;
        ArrayList<Cell> result = new ArrayList();
        int i2 = 0;
        while (i2 < xSamples * ySamples) {
            int x2 = i2 % xSamples;
            int y2 = i2 / xSamples;
            // Every sample outside the last column and last row is the top-left corner of a cell,
            // whose corners are ordered top-left, top-right, bottom-left, bottom-right.
            if (x2 < xSamples - 1 && y2 < ySamples - 1) {
                float[] cell = new float[]{values[i2], values[i2 + 1], values[((y2 + 1) * xSamples) + x2], values[((y2 + 1) * xSamples) + x2 + 1]};
                boolean skipCell = false;
                int i3 = 0;
                while (i3 < cell.length) {
                    if (cell[i3] == -8388609.0f) {
                        skipCell = true;
                    }
                    i3++;
                }
                if (!skipCell) {
                    int poly = xCoords[x2];
                    int polyWidth = xCoords[x2 + 1] - xCoords[x2];
                    int heightY = yCoords[y2];
                    int polyHeight = yCoords[y2 + 1] - yCoords[y2];
                    // Clips the cell to the map edges. Example: poly 90, polyWidth 40, minMapX 100
                    // and maxMapX 500 give bitmapX 100, bitmapWidth min(40, 30, 400) = 30 and
                    // bitmapOffsetX 10, so the first 10 columns are cut off.
                    int bitmapX = Math.max(poly, minMapX);
                    int bitmapY = Math.max(heightY, maxMapY);
                    int bitmapWidth = Math.min(Math.min(polyWidth, (poly + polyWidth) - bitmapX), maxMapX - bitmapX);
                    int bitmapHeight = Math.min(Math.min(polyHeight, (heightY + polyHeight) - bitmapY), minMapY - bitmapY);
                    int bitmapOffsetX = bitmapX - poly;
                    int bitmapOffsetY = bitmapY - heightY;
                    // Cells lying entirely outside the visible area end up with zero or negative
                    // size and are dropped.
                    if (bitmapWidth > 0 && bitmapHeight > 0) {
                        // a cell whose corners fall in one band is drawn as a plain rectangle
                        if (Math.floor((double) (cell[0] / ((float) interval))) == Math.floor((double) (cell[1] / ((float) interval))) && Math.floor((double) (cell[1] / ((float) interval))) == Math.floor((double) (cell[2] / ((float) interval))) && Math.floor((double) (cell[2] / ((float) interval))) == Math.floor((double) (cell[3] / ((float) interval)))) {
                            // Example with interval 2: corners 3.1, 3.9, 2.5 and 2.0 all floor to
                            // band 1, so one Cell is added colored for 2 * 1 = 2.
                            result.add(new Cell(bitmapX, bitmapY, bitmapWidth, bitmapHeight, (colorFor(((double) interval) * Math.floor((double) (cell[0] / ((float) interval)))) & 0xffffff) | this.alphaBits, null));
                        } else {
                            int[] block = new int[Math.abs(bitmapWidth * bitmapHeight)];
                            for (x = 0; x < block.length; x++) {
                                // When nothing was clipped, the block index is the cell position
                                // itself. Otherwise row x / bitmapWidth + bitmapOffsetY and column
                                // x % bitmapWidth + bitmapOffsetX are mapped back into the full
                                // polyWidth-wide cell, so interpolation uses the unclipped
                                // geometry. Each pixel is then snapped to the lower edge of its
                                // band before coloring.
                                if (bitmapOffsetX == 0 && bitmapOffsetY == 0 && polyWidth == bitmapWidth && polyHeight == bitmapHeight) {
                                    z = true;
                                } else {
                                    z = false;
                                }
                                block[x] = (colorFor(((double) interval) * Math.floor((double) (bilinearValue(cell, z ? x : ((x / bitmapWidth) + bitmapOffsetY) * polyWidth + ((x % bitmapWidth) + bitmapOffsetX), polyWidth, polyHeight) / ((float) interval)))) & 0xffffff) | this.alphaBits;
                            }
                            result.add(new Cell(bitmapX, bitmapY, bitmapWidth, bitmapHeight, -1, block));
                        }
                    }
                }
            }
            i2++;
        }
        return result;
    }

    /**
     * Returns the cached color for floor(value), clamped to the range -30 to 45. Every whole
     * number in that range is cached, so the fallback passed to get is not reached for clamped
     * inputs. Example: 12.7 floors to 12.
     */
    private int colorFor(double value) {
        int i;
        if (this.colorCache == null) {
            this.colorCache = new SparseIntArray();
            for (i = -30; i <= 45; i++) {
                this.colorCache.append(i, interpolateColor((double) i));
            }
        }
        if (value < -30.0d) {
            return this.colorCache.get(-30);
        }
        if (value > 45.0d) {
            return this.colorCache.get(45);
        }
        return this.colorCache.get((int) Math.floor(value), -30);
    }

    /**
     * Linearly blends the two stops whose half-open range [t1, t2) holds temp, scaling each 0 or 1
     * channel to 0..255 and ORing in a fixed top byte. The two stops at 0 form an empty range, so
     * 0 itself starts the segment toward 15. Example: 7.5 gives fraction 0.5 between the stops at
     * 0 and 15, so red is (int) 127.5 = 127, green 255 and blue 0.
     */
    private int interpolateColor(double temp) {
        // color stops: temperature, red, green, blue
        int[][] lut = new int[][]{new int[]{-30, 1, 0, 1}, new int[]{-15, 0, 0, 1}, new int[]{0, 0, 1, 1}, new int[]{0, 0, 1, 0}, new int[]{15, 1, 1, 0}, new int[]{30, 1, 0, 0}, new int[]{45, 1, 1, 1}};
        int[] stop1 = lut[0];
        int[] stop2 = lut[lut.length - 1];
        if (temp > ((double) lut[lut.length - 1][0])) {
            return -16777216 | ((stop2[1] * 255) << 16) | ((stop2[2] * 255) << 8) | (stop2[3] * 255);
        }
        // At exactly 45 no range matches, so stop1 and stop2 stay the first and last stops, and
        // the fraction (45 + 30) / 75 = 1 returns the last stop's color.
        int i = 0;
        while (true) {
            if (i >= lut.length - 1) {
                break;
            } else if (temp >= ((double) lut[i][0]) && temp < ((double) lut[i + 1][0])) {
                stop1 = lut[i];
                stop2 = lut[i + 1];
                break;
            } else {
                i++;
            }
        }
        double fraction = (temp - ((double) stop1[0])) / ((double) (stop2[0] - stop1[0]));
        return (((int) (255.0d * ((((double) stop2[1]) * fraction) + (((double) stop1[1]) * (1.0d - fraction))))) << 16) | -16777216 | (((int) (255.0d * ((((double) stop2[2]) * fraction) + (((double) stop1[2]) * (1.0d - fraction))))) << 8) | ((int) (255.0d * ((((double) stop2[3]) * fraction) + (((double) stop1[3]) * (1.0d - fraction)))));
    }

    /**
     * Maps cellPos to column cellPos % width and row cellPos / width, turns them into fractions,
     * and blends the corners, with values[0] and values[1] on the top row and values[2] and
     * values[3] on the bottom. Example: width and height 10 with cellPos 55 give fractions 0.5 and
     * 0.5, the mean of the four corners. The fractions reach (width - 1) / width and never 1.
     */
    private float bilinearValue(float[] values, int cellPos, int width, int height) {
        double xLerp = ((double) (cellPos % width)) / ((double) width);
        double yLerp = ((double) (cellPos / width)) / ((double) height);
        return (float) (((1.0d - yLerp) * (((1.0d - xLerp) * values[0]) + (values[1] * xLerp))) + ((((1.0d - xLerp) * values[2]) + (values[3] * xLerp)) * yLerp));
    }

    /**
     * Builds a smoothed path that curves to each midpoint between successive points, using the
     * earlier point as the control, and ends with a straight segment to the last point. Example
     * with points A, B, C: moveTo A, lineTo mid(A, B), quadTo B to mid(B, C), lineTo C. The point
     * at index size / 2 is stored in labelPoints[segment]. The contour must be non-empty, because
     * the final lineTo reads currentPoint.
     */
    private Path buildPath(Canvas canvas, ArrayList<int[]> contour, Point[] labelPoints, int segment) {
        Path path = new Path();
        Point currentPoint = null;
        Point previousPoint = null;
        for (int seg = 0; seg < contour.size(); seg++) {
            currentPoint = this.host.drawer.toScreen(new org.osmdroid.util.GeoPoint(((int[]) contour.get(seg))[1], ((int[]) contour.get(seg))[0]));
            if (seg == 0) {
                path.moveTo((float) currentPoint.x, (float) currentPoint.y);
            } else {
                float nextPointX = (float) ((previousPoint.x + currentPoint.x) / 2.0d);
                float nextPointY = (float) ((previousPoint.y + currentPoint.y) / 2.0d);
                if (seg == 1) {
                    path.lineTo(nextPointX, nextPointY);
                } else {
                    path.quadTo((float) previousPoint.x, (float) previousPoint.y, nextPointX, nextPointY);
                }
            }
            if (seg == contour.size() / 2 && labelPoints != null) {
                labelPoints[segment] = currentPoint;
            }
            previousPoint = currentPoint;
        }
        path.lineTo((float) currentPoint.x, (float) currentPoint.y);
        return path;
    }

    /**
     * Formats the value with one decimal and draws it first as a wide stroke in its band color
     * with the top byte replaced, then fills it over in a second color for a halo. The baseline
     * sits one full text size below pos. rotateCanvas and restoreCanvas must stay paired.
     */
    private void drawValue(Point pos, float value) {
        String valueText = new DecimalFormat("########0.0").format((double) value);
        this.host.drawer.rotateCanvas((float) pos.x, (float) pos.y);
        this.host.drawer.paint.setColor((colorFor((double) value) & 0xffffff) | 1610612736);
        this.host.drawer.paint.setTextSize(DisplayUtils.scale((float) this.host.drawer.dpToPx(15)));
        this.host.drawer.paint.setTextAlign(Paint.Align.CENTER);
        this.host.drawer.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.host.drawer.paint.setStrokeWidth((float) this.host.drawer.dpToPx(4));
        this.host.drawer.paint.setStrokeJoin(Paint.Join.ROUND);
        this.host.drawer.paint.setAntiAlias(true);
        this.host.drawer.canvas.drawText("" + valueText, (float) pos.x, ((float) pos.y) + this.host.drawer.paint.getTextSize(), this.host.drawer.paint);
        this.host.drawer.paint.setStyle(Paint.Style.FILL);
        this.host.drawer.paint.setColor(-16777216);
        this.host.drawer.canvas.drawText("" + valueText, (float) pos.x, ((float) pos.y) + this.host.drawer.paint.getTextSize(), this.host.drawer.paint);
        this.host.drawer.restoreCanvas();
    }

    @Override
    protected float valueAt(int x) {
        return 0.0f;
    }
}
