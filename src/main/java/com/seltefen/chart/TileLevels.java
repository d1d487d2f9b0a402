/*
 * Lays out a pyramid of image levels, each half the size of the one before rounded up, cut into
 * 256-pixel tiles numbered in one flat sequence across all levels. layout fills the table and
 * returns the total tile count; the getters read it afterwards and throw while it is unset after
 * construction or reset.
 */
package com.seltefen.chart;

public class TileLevels {

	private LevelInfo[] levels;
	
	TileLevels() {
		reset();
	}
	
	public void reset() {
		levels = null;
	}

	public int getLevelCount() {
		return levels.length;
	}

	public int getWidth(int level) {
		return levels[level].width;
	}

	public int getHeight(int level) {
		return levels[level].height;
	}

	public int getColumns(int level) {
		return levels[level].columns;
	}

	public int getRows(int level) {
		return levels[level].rows;
	}

	public int getOffset(int level) {
		return levels[level].offset;
	}

	public int layout(int levelCount, int width, int height) {
		
		// -1 asks for levels down to one pixel: for 1000 by 600 the halvings 500, 250, 125, 63
		// down to 2 and 1 give 11 levels.
		if (levelCount == -1) {
			levelCount = 1;
			long mxVal = Math.max(width,height);
			long vv=mxVal;
			while (vv>1) {
				vv = ceilDiv(mxVal, 1<< levelCount);
				levelCount++;
			}
		}

		levels = new LevelInfo[levelCount];
		int offset = 0;
		for (int level=0; level<levelCount; level++) {
			long div = 1<< level;
			levels[level] = new LevelInfo();
			levels[level].width = (int)ceilDiv(width, div);
			levels[level].height = (int)ceilDiv(height, div);
			
			levels[level].columns = (int)ceilDiv(levels[level].width, 256L);
			levels[level].rows = (int)ceilDiv(levels[level].height, 256L);
			// Index of the level's first tile; for 1000 by 600, level 0 has 4 by 3 tiles, so level
			// 1 starts at 12.
			levels[level].offset = offset;
			offset += levels[level].columns*levels[level].rows;
		}
		return offset;
	}
	
	private long ceilDiv(long a, long b) {
		long val = a / b;
		return a%b > 0 ? val+1 : val;
	}

	
	private class LevelInfo {
		public int width = 0;
		public int height = 0;
		public int columns = 0;
		public int rows = 0;
		public int offset = 0;
	}
}
