/*
 * Draws pressure isolines on the host drawer's canvas and labels each line with its level. refresh
 * lets the superclass prepare first, then sets the candidate spacings and builds pressure contours
 * into lines and levels. It strokes every contour with more than one point and collects one label
 * position per contour through buildContourPath. Labels are drawn in a second pass so they sit on
 * top of all lines. Paint and canvas are shared with the drawer, so each draw step resets the
 * paint fields it relies on.
 */
package com.seltefen.weather;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;

public class IsolineOverlay extends IsoLinesLayer {
    private int lineColor;

    public IsolineOverlay(MeteoOverlay drawer, String name, MeteoTidesSource grid) {
        super(drawer, name, grid);
        this.lineColor = -16777216;
        // The line and label color comes from the layer settings' iconIndex value.
        this.lineColor = settings.iconIndex;
    }

    @Override
    public boolean refresh() {
        DisplayUtils.printCallerName();
        boolean result = super.refresh();
        // Nothing is drawn, and false is returned, unless the superclass refresh succeeds and the
        // grid's interpolationFraction is not -1.0.
        if (result && this.grid.interpolationFraction != -1.0) {
            // The candidate contour spacings must be set before buildLines runs.
            this.intervals = new int[]{1, 2, 5};
            buildLines(MeteoTidesSource.DataType.Pressure, 0);
            // Indexed like lines; an entry stays null when buildContourPath sets no label point
            // for that contour, and such contours get no label.
            Point[] labelPoints = new Point[this.lines.size()];
            for (int i = 0; i < this.lines.size(); i++) {
                ArrayList contour = this.lines.get(i);
                if (contour.size() > 1) {
                    Path path = buildContourPath(this.host.drawer.canvas, this.host.drawer.mapView, contour, labelPoints, i);
                    this.host.drawer.paint.setColor(this.lineColor);
                    this.host.drawer.paint.setStrokeWidth(this.host.drawer.dpToPx(1.5f));
                    this.host.drawer.paint.setStrokeCap(Paint.Cap.ROUND);
                    this.host.drawer.paint.setStyle(Paint.Style.STROKE);
                    this.host.drawer.paint.setAntiAlias(true);
                    this.host.drawer.canvas.drawPath(path, this.host.drawer.paint);
                }
            }
            // levels are stored scaled by 1e6
            for (int i = 0; i < this.lines.size(); i++) {
                if (labelPoints[i] != null) {
                    drawLabel(labelPoints[i], (int) (((Long) this.levels.get(i)).longValue() / 1000000L));
                }
            }
            return true;
        }
        return false;
    }

    protected void drawLabel(Point pos, int level) {
        // rotateCanvas and restoreCanvas bracket the text so the label is drawn rotated about its
        // own position. A wide outline pass in the line color is followed by a fill pass in a
        // second color, giving a halo. The baseline sits half the text size below pos, which
        // roughly centers the text vertically.
        this.host.drawer.rotateCanvas(pos.x, pos.y);
        this.host.drawer.paint.setAntiAlias(true);
        this.host.drawer.paint.setColor(this.lineColor);
        this.host.drawer.paint.setTextSize(DisplayUtils.scale((float) this.host.drawer.dpToPx(15)));
        this.host.drawer.paint.setTextAlign(Paint.Align.CENTER);
        this.host.drawer.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.host.drawer.paint.setStrokeWidth(this.host.drawer.dpToPx(3.5f));
        this.host.drawer.paint.setStrokeJoin(Paint.Join.ROUND);
        this.host.drawer.canvas.drawText("" + level, (float) pos.x, ((float) pos.y) + (this.host.drawer.paint.getTextSize() / 2.0f), this.host.drawer.paint);
        this.host.drawer.paint.setStyle(Paint.Style.FILL);
        this.host.drawer.paint.setColor(-1);
        this.host.drawer.canvas.drawText("" + level, (float) pos.x, ((float) pos.y) + (this.host.drawer.paint.getTextSize() / 2.0f), this.host.drawer.paint);
        this.host.drawer.restoreCanvas();
    }

    @Override
    protected float valueAt(int x) {
        return 0.0f;
    }
}
