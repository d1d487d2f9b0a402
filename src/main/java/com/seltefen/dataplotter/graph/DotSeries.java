package com.seltefen.dataplotter.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.seltefen.dataplotter.DataPlotterFragment;
import com.seltefen.util.DisplayUtils;

/**
 * Has the same dot and background settings as LineSeries, but its draw method paints nothing.
 */
public class DotSeries extends BaseGraph {

    private final Paint backgroundPaint = new Paint();
    private boolean drawDataPoints;

    private float dataPointsRadius = 10f;

    private boolean drawBackground;

    /**
     * Uses the two-argument BaseGraph constructor. The background paint gets the same
     * half-transparent color and 2 dp stroke as LineSeries.
     */
    public DotSeries(Context context, DataPlotterFragment parent) {
        super(context, parent);
        backgroundPaint.setColor(Color.rgb(20, 40, 60));
        backgroundPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        // Must follow setColor, because setColor replaces the alpha.
        backgroundPaint.setAlpha(128);
    }

    @Override
    public void draw(Canvas canvas, DataPoint[] data, float width, float height, float startY, double minX, double minY,
                     double rangeX, double rangeY, float valueDim, Series.Style style) {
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
     * Sets the background color.
     * Opacity in the color makes it transparent.
     *
     * @param color new background color
     */
    @Override
    public void setBackgroundColor(int color) {
        // The alpha of this color replaces the alpha of 128 set in the constructor.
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
