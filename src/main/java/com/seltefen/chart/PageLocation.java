package com.seltefen.chart;

/**
 * One tile record as RecordIndex.readEntry hands it out: fileOffset is the tile's file offset, length its
 * byte count, width and height its pixel size, and index the slot it was read from.
 */
public class PageLocation {
	public long fileOffset;
	public int length;
	public int width;
	public int height;
	public int index;
}
