package com.seltefen.dataplotter.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ContextThemeWrapper;

/**
 * Holder for axis drawing settings. The constructor fills in defaults, and only the text color,
 * width and label margin have setters.
 */
public class AxisStyle {

    private int width;
    private int padding;
    private int spacing;
    private int fillColor;
    private int textColor;
    private int gridColor;
    private int offset;
    private int alignmentUnused;
    private int labelCount;
    private int labelMargin;

    private float textSize;

    private Paint.Align alignment;

    public AxisStyle() {
        initDefaults();
    }

    /**
     * Returns the grid color as a Color Integer.
     */
    public int getGridColor() {
        return gridColor;
    }

    /**
     * Returns the text color as a Color Integer.
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Returns the width of the axis.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the tick length of the axis.
     */
    public int getTickLength() {
        return alignmentUnused;
    }

    /**
     * Returns the number of labels drawn on the axis.
     */
    public int getLabelCount() {
        return labelCount;
    }


    /**
     * Returns the text size of the labels.
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Returns the text alignment of the text
     */
    public Paint.Align getAlignment() {
        return alignment;
    }

    /**
     * Returns the fill color of the labels.
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Returns the margin between the labels and the ticks.
     */
    public int getLabelMargin() {
        return labelMargin;
    }

    /**
     * width, spacing and padding are raw numbers with no dp conversion. textSize, by contrast, is
     * 15 dp converted to pixels. labelCount, labelMargin and alignmentUnused keep their zero
     * value.
     */
    private void initDefaults() {
        fillColor = Color.rgb(0, 0 , 0);
        textColor = Color.WHITE;
        gridColor = Color.GRAY;

        textSize = BaseGraph.dpToPx(15);
        width = 120;
        spacing = 10;
        padding = 10;
        offset = 0;
        alignment = Paint.Align.RIGHT;
    }

    /**
     * Sets the text color
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Sets the width of the axes.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Sets the margin between the labels and the ticks.
     */
    public void setLabelMargin(int margin) {
        this.labelMargin = margin;
    }

    /**
     * Sets the text color to the theme value if a ContextThemeWrapper is given, otherwise does nothing.
     */
    public void applyThemeTextColor(Context context) {
        // Only a ContextThemeWrapper is read. For any other context the text color keeps its
        // current value.
        if (context instanceof ContextThemeWrapper) {
            TypedArray themedAttributes = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
            // The fill color is used if the theme does not resolve textColorPrimary.
            int textPrimaryColor = themedAttributes.getColor(0, getFillColor());
            // The TypedArray must be recycled once the value is read.
            themedAttributes.recycle();

            setTextColor(textPrimaryColor);
        }
    }
}
