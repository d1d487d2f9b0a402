package com.seltefen.chart;

/**
 * One tile record as RecordIndex.readEntry hands it out: id is the tile's file offset, offset its
 * byte count, width and height its pixel size, and index the slot it was read from.
 */
public class PageLocation {
	public long id;
	public int offset;
	public int width;
	public int height;
	public int index;
}
