package com.seltefen.dataplotter.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.seltefen.dataplotter.DataPlotterFragment;
import com.seltefen.util.DisplayUtils;

/**
 * Draws straight segments between consecutive points. Dots, a filled area below the line, and a
 * value cursor at the horizontal center of the view are optional.
 */
public class LineSeries extends BaseGraph {

    private final Paint backgroundPaint = new Paint();
    private boolean drawDataPoints;

    private float dataPointsRadius = 10f;

    private boolean drawBackground;

    public LineSeries(Context context, String unitName, int resourceId, DataPlotterFragment parent, DataPlotterFragment.GraphPanner graphPanner) {
        super(context, unitName, resourceId, parent, graphPanner);
        // setAlpha comes after setColor because setColor replaces the alpha. A color later passed
        // to setBackgroundColor brings its own alpha.
        backgroundPaint.setColor(Color.rgb(20, 40, 60));
        backgroundPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        backgroundPaint.setAlpha(128);
    }

    /**
     * Draws the line series
     *
     * @param canvas on which to draw.
     * @param data   values to draw.
     */
    @Override
    public void draw(Canvas canvas, DataPoint[] data, float width, float height, float startY, double minX, double minY,
                     double rangeX, double rangeY, float valueDim, Series.Style style) {
        double px = 0.0, py = 0.0, pointY = 0.0, pointX = 0.0;
        float left = 0.0f, right = 0.0f, pathStart = 0.0f;

        this.paint.setStrokeWidth(style.width);
        this.paint.setColor(style.color);

        Path path = null;
        if (drawBackground) {
            path = new Path();
        }

        for (int i = 0; i < data.length; i++) {
            // Linear mapping into the plot area. For example, with minY 0, rangeY 10 and height
            // 200, y = 5 maps to 100 px. A zero range gives infinite or NaN positions.
            pointY = height * ((data[i].getY() - minY) / rangeY);
            pointX = (data[i].getX() - minX) / rangeX * width;

            if (i > 0) {
                // x is shifted right by valueDim + 1 to clear the value axis. y is flipped because
                // canvas y grows downward.
                left = (float)px + (valueDim + 1);
                right = (float)pointX + (valueDim + 1);
                float top = (float)(startY - py) + height;
                float bottom = (float)(startY - pointY) + height;
                // A dot is drawn at the start of each segment.
                if (drawDataPoints) {
                    canvas.drawCircle(left, top, this.dataPointsRadius, this.paint);
                }
                canvas.drawLine(left, top, right, bottom, this.paint);
                if (path != null) {
                    // The path begins at the first point, which is only known once the second
                    // point is reached.
                    if (i == 1) {
                        path.moveTo(left, top);
                        pathStart = left;
                    }
                    path.lineTo(right, bottom);
                }
            }
            py = pointY;
            px = pointX;
        }
        if (path != null) {
            // Closes the filled area down to the bottom of the plot.
            float bottom = startY + height;
            path.lineTo(right, bottom);
            path.lineTo(pathStart, bottom);
            path.close();
            canvas.drawPath(path, backgroundPaint);
        }
        // The last point ends no segment, so its dot is drawn here.
        if (drawDataPoints && data.length > 0) {
            canvas.drawCircle((float)pointX + (valueDim + 1), (float)(startY - pointY) + height,
                    this.dataPointsRadius, this.paint);
        }

        // The cursor sits at the middle of the visible x range and needs at least two points to
        // interpolate.
        if (showCursor && data.length >= 2) {
            // The cast truncates the center x toward zero.
            long xValue = (long)(minX + rangeX / 2.0);
            if (xValue < data[0].getX() || xValue > data[data.length-1].getX()) {
                return; // Cursor lies outside the data range.
            }
            double xPos = (xValue - minX) / rangeX * width + (valueDim + 1);
            this.paint.setColor(Color.BLACK);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawLine((float)xPos, startY, (float)xPos, startY + height, this.paint);

            DataPoint cursorStart = null, cursorEnd = null;
            for (int i = 0; i < data.length; i++) {
                if (xValue >= data[i].getX() && xValue <= data[i+1].getX()) {
                    cursorStart = data[i];
                    cursorEnd = data[i+1];
                    break;
                }
            }

            assert cursorStart != null && cursorEnd != null;

            // Linear interpolation between the two bracketing points. For example, halfway between
            // y 2 and y 4 gives 3.00.
            double fraction = (double)(xValue - cursorStart.getX()) / (double)(cursorEnd.getX() - cursorStart.getX());
            double yValue = cursorStart.getY() + fraction * (cursorEnd.getY() - cursorStart.getY());
            double yPos = startY - (yValue - minY) / rangeY * height + height;
            canvas.drawCircle((float)xPos, (float)yPos, dpToPx(2), paint);

            // The label starts 5 dp below the dot and is clamped to stay at least 14 dp below the
            // top and 2 dp above the bottom.
            yPos = Math.min(startY + height - dpToPx(2), Math.max(yPos + dpToPx(5), startY + dpToPx(14)));
            canvas.drawText(String.format("%.2f", yValue), (float)(xPos + dpToPx(6)), (float)yPos, paint);
        }
    }

    /**
     * Returns the data points radius.
     */
    public float getDataPointsRadius() {
        return dataPointsRadius;
    }

    /**
     * Returns whether the data points should be drawn.
     */
    public boolean getDrawDataPoints() {
        return drawDataPoints;
    }

    /**
     * Returns whether the background should be drawn.
     */
    public boolean getDrawBackground() {
        return drawBackground;
    }

    /**
     * Returns the background color for this series
     */
    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    /**
     * Sets the data points radius.
     *
     * @param dataPointsRadius the new radius
     */
    public void setDataPointsRadius(float dataPointsRadius) {
        this.dataPointsRadius = dataPointsRadius;
    }

    /**
     * Sets whether the data points should be drawn.
     *
     * @param drawDataPoints true for data symbols
     */
    public void setDrawDataPoints(boolean drawDataPoints) {
        this.drawDataPoints = drawDataPoints;
    }

    /**
     * Sets background color for the area under the series chart.
     * Opacity in the color makes it transparent.
     *
     * @param color new background color
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    /**
     * Sets whether the background should be drawn.
     *
     * @param drawBackground true to activate the background
     */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

}
