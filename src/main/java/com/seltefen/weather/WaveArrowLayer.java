/*
 * Draws wave triangles and text at thinned grid points. Each triangle's base is centered on its
 * point; its width follows the magnitude of the wave height vector, and its length follows a
 * wavelength derived from the wave period. refresh samples the grid through selectIndices, records
 * this pass's largest wavelength in peakArrow, and scales every triangle against maxHeight.
 * release folds peakArrow into the static pendingMaxHeight, which the next refresh adopts. Because
 * both statics are shared by all instances, sizes are normalized across instances and lag one
 * refresh-release cycle behind the data.
 */
package com.seltefen.weather;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class WaveArrowLayer extends MeteoLayer {
    /**
     * Shared by every instance: maxHeight is the reference wavelength for sizing, and
     * pendingMaxHeight collects peaks until the next refresh takes them.
     */
    private static float maxHeight;
    private static float pendingMaxHeight;
    private int arrowColor;
    private float arrowScale;
    boolean dithered;
    /**
     * Largest wavelength seen by this instance since its last release.
     */
    private float peakArrow;
    private Point point;
    private int pixelSpacing;
    /**
     * spacing converted from dp to pixels; it serves both as the sample step on screen and as the
     * length budget for one triangle.
     */
    private int scale;
    private boolean showArrows;
    private boolean showLabels;
    private int spacing;
    private double stepX;
    private double stepY;

    class Vector2 {
        float x;
        float y;

        public Vector2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public WaveArrowLayer(MeteoOverlay drawer, String name, MeteoTidesSource grid) {
        super(drawer, name, grid);
        this.peakArrow = 0.0f;
        this.point = new Point();
        this.spacing = 60;
        this.pixelSpacing = 2;
        this.arrowColor = -16744256;
        this.dithered = false;
        this.arrowScale = 1.0f;
        // Color, visibility, labels and scale all come from the layer settings and override the
        // defaults set above.
        this.arrowColor = settings.iconIndex;
        this.showArrows = settings.visible;
        this.showLabels = settings.enabled;
        this.arrowScale = settings.scaleFactor;
        this.scale = drawer.drawer.dpToPx(this.spacing);
    }

    public void release() {
        // Folding with max lets several instances report; resetting peakArrow starts the next pass
        // from zero.
        pendingMaxHeight = Math.max(pendingMaxHeight, this.peakArrow);
        this.peakArrow = 0.0f;
    }

    public boolean refresh() {
        DisplayUtils.printCallerName();
        // A zero pending value leaves maxHeight unchanged, so a cycle with no valid points keeps
        // the previous scale.
        if (pendingMaxHeight != 0.0f) {
            maxHeight = pendingMaxHeight;
            pendingMaxHeight = 0.0f;
        }
        if (!super.refresh() || this.grid.interpolationFraction == -1.0d) {
            return false;
        }
        // Converts the screen spacing into grid units for selectIndices.
        this.stepX = ((double) this.scale) / this.scaleX;
        this.stepY = ((double) this.scale) / this.scaleY;
        int[] gridIdx = selectIndices(this.stepX, this.stepY);
        int[] screenCoordsX = new int[gridIdx.length];
        int[] screenCoordsY = new int[gridIdx.length];
        int[] vX = new int[gridIdx.length];
        int[] vY = new int[gridIdx.length];
        int[] hs = new int[gridIdx.length];
        boolean[] valid = new boolean[gridIdx.length];
        for (int i = 0; i < gridIdx.length; i++) {
            int idx = gridIdx[i];
            if (this.grid.isIndexValid(idx)) {
                // Coordinates are stored in millionths of a degree to match the int GeoPoint
                // constructor used when drawing. The height components and the period are scaled
                // by arrowScale here, so the period used for wavelength and labels also carries
                // that factor.
                screenCoordsX[i] = (int) (this.grid.longitudes[idx % this.grid.gridWidth] * 1000000.0d);
                screenCoordsY[i] = (int) (this.grid.latitudes[idx / this.grid.gridWidth] * 1000000.0d);
                vX[i] = (int) ((this.grid.getInterpolatedValue(MeteoTidesSource.DataType.WavesHeightXComp, idx) * 1000000.0f) * this.arrowScale);
                vY[i] = (int) ((this.grid.getInterpolatedValue(MeteoTidesSource.DataType.WavesHeightYComp, idx) * 1000000.0f) * this.arrowScale);
                hs[i] = (int) ((this.grid.getInterpolatedValue(MeteoTidesSource.DataType.WavesPeriod, idx) * 1000000.0f) * this.arrowScale);
                valid[i] = true;
            } else {
                valid[i] = false;
            }
        }
        for (int i2 = 0; i2 < valid.length; i2++) {
            if (valid[i2]) {
                float height = ((float) hs[i2]) / 1000000.0f;
                // deep-water wavelength from the period: g / (2 pi) * T^2
                double val = (double) ((float) ((height * height) * 1.5613099917314934d));
                if (val > ((double) this.peakArrow)) {
                    this.peakArrow = (float) val;
                }
            }
        }
        // An arrow for maxHeight gets 0.6 of one spacing.
        // Before any peak is adopted, this pass's own peak is used.
        float refHeight = maxHeight != 0.0f ? maxHeight : this.peakArrow;
        // Example: scale 120 and refHeight 150 give size 0.48, so a wavelength of 150 draws 72
        // pixels, 0.6 of the spacing. With no peak at all, size is 0 and triangles collapse to a
        // point.
        double size = refHeight != 0.0f ? (((float) this.scale) / refHeight) * 0.6d : 0.0d;
        // Drawing is skipped when both arrows and labels are off, but the peak above is still
        // recorded for release.
        if (this.showArrows || this.showLabels) {
            for (int i3 = 0; i3 < screenCoordsX.length; i3++) {
                if (valid[i3]) {
                    this.point = this.host.drawer.toScreen(new org.osmdroid.util.GeoPoint(screenCoordsY[i3], screenCoordsX[i3]));
                    drawArrow(((double) vX[i3]) / 1000000.0d, ((double) vY[i3]) / 1000000.0d, ((double) hs[i3]) / 1000000.0d, this.point.x, this.point.y, size);
                }
            }
        }
        return true;
    }

    /**
     * Builds a triangle with base half-width 7 * vLen * size and tip at lIndent * size, rotates
     * it, moves it to (x, y) and flips y for screen axes; arrowAngleDeg is in radians. Example: Vx
     * 1 and Vy 0 give an angle of pi / 2, so the tip (0, L) rotates to (-L, 0) and lands at (x -
     * L, y). The tip thus points against the vector while the base straddles the point.
     */
    void drawArrow(double Vx, double Vy, double waveHeight, int x, int y, double size) {
        org.osmdroid.views.safecanvas.SafePaint paint2 = new org.osmdroid.views.safecanvas.SafePaint();
        paint2.setAntiAlias(true);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        double vLen = Math.sqrt(Math.pow(Vx, 2.0d) + Math.pow(Vy, 2.0d));
        double lIndent = (float) ((waveHeight * waveHeight) * 1.5613099917314934d);
        if (this.showArrows) {
            float Yscale = (float) (vLen * size);
            ArrayList<Vector2> polygon = new ArrayList();
            polygon.add(new Vector2(-7.0f * Yscale, 0.0f));
            polygon.add(new Vector2(0.0f, (float) (lIndent * size)));
            polygon.add(new Vector2(7.0f * Yscale, 0.0f));
            double arrowAngleDeg = (Math.atan2(Vy, Vx) - 1.5707963267948966d) + 3.141592653589793d;
            // rotate the triangle into the wave direction
            Iterator it = polygon.iterator();
            while (it.hasNext()) {
                Vector2 point = (Vector2) it.next();
                // Each vertex is rotated by converting it to polar form and adding the angle.
                double ang = Math.atan2((double) point.y, (double) point.x);
                double rad = Math.sqrt((double) ((point.x * point.x) + (point.y * point.y)));
                point.x = (float) (Math.cos(ang + arrowAngleDeg) * rad);
                point.y = (float) (Math.sin(ang + arrowAngleDeg) * rad);
            }
            Iterator it2 = polygon.iterator();
            while (it2.hasNext()) {
                Vector2 point = (Vector2) it2.next();
                point.x += (float) x;
                point.y = ((float) y) - point.y;
            }
            paint2.setColor(this.arrowColor);
            boolean adaptive = this.dithered;
            Path path = new Path();
            path.moveTo(((Vector2) polygon.get(0)).x, ((Vector2) polygon.get(0)).y);
            for (int k = 1; k < polygon.size(); k++) {
                path.lineTo(((Vector2) polygon.get(k)).x, ((Vector2) polygon.get(k)).y);
            }
            path.close();
            paint2.setDither(true);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeJoin(Paint.Join.BEVEL);
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setStrokeWidth(this.host.drawer.dpToPx(1.5f));
            this.host.drawer.canvas.drawPath(path, paint2);
        }
        if (this.showLabels) {
            paint2.setStrokeWidth(this.host.drawer.dpToPx(0.5f));
            paint2.setStyle(Paint.Style.FILL);
            paint2.setTextSize(DisplayUtils.scale((float) this.host.drawer.dpToPx(LayerHelper.defaultLimit)));
            paint2.setTextAlign(Paint.Align.CENTER);
            paint2.setColor(-16777216);
            this.host.drawer.rotateCanvas((float) x, (float) y);
            // The text shows the vector magnitude with one decimal as meters and the period
            // truncated to whole seconds, one text size above the point.
            this.host.drawer.canvas.drawText(String.format("%.1f", new Object[]{Double.valueOf(vLen)}) + "m " + String.valueOf((int) waveHeight) + "s", (float) x, ((float) y) - paint2.getTextSize(), paint2);
            this.host.drawer.restoreCanvas();
        }
    }

    /**
     * Halves n until it reaches zero, counting the halvings, and returns 2 to that count, the
     * largest power of two not above a positive n. Example: 20 halves to 10, 5, 2, 1, 0, giving
     * 2^4 = 16. Values 0 and 1 return 1.
     */
    int highestPowerOfTwo(int n) {
        int power = 0;
        while (true) {
            n /= 2;
            if (n == 0) {
                return (int) Math.pow(2.0d, (double) power);
            }
            power++;
        }
    }
}
