package com.seltefen.dataplotter.graph;

/**
 * Turns raw values into axis label text. The orientation flag lets horizontal and vertical labels
 * be formatted differently.
 */
public interface ValueFormatter {
    /**
     * Formats a raw data point value to a display string.
     *
     * @param value Raw data value
     * @param isHorizontal true if the axis is horizontal, false if it is vertical.
     * @return The formatted value as String
     */
    String format(double value, boolean isHorizontal);
}
