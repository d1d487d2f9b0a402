/*
 * A single plottable sample with a long X and a double Y.
 */
package com.seltefen.dataplotter.graph;

public interface DataPoint {
    double getY();
    long getX();
}
