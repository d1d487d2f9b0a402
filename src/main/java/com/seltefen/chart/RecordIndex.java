package com.seltefen.chart;

/**
 * Flat table of tile records, filled by load and read back one entry at a time by readEntry.
 */
public class RecordIndex {
	private IndexEntry[] entries;

	private class IndexEntry {
		public int length=0;
		public long offsetLow=0;
		public short offsetHigh=0;
		public short widthMinusOne=0;
		public short heightMinusOne=0;
	}

	public int size() {
		return entries.length;
	}

	public void readEntry(int n, PageLocation loc) {
		// Rebuilds the value load split apart: offsetHigh goes above the low 32 bits. offsetHigh 3
		// with offsetLow 5 gives 0x300000005.
		loc.fileOffset = (((long)entries[n].offsetHigh) << 32) | entries[n].offsetLow;
		loc.length = entries[n].length;
		// Width and height are stored minus one, so adding one restores them.
		loc.width = entries[n].widthMinusOne + 1;
		loc.height = entries[n].heightMinusOne + 1;
		loc.index = n; // points to the index entry
	}

	public void load(TileIndex i) {
		int tileCount = i.getTileCount();

		entries = new IndexEntry[tileCount];

		for (int n = tileCount-1; n >= 0; n--) {
			entries[n] = new IndexEntry();
			entries[n].length = i.getCountX(n) + i.getCountY(n);
			long off = i.getOffsetY(n);
			// the lower 32 bits of the offset, then its next 8 bits
			entries[n].offsetLow = (off & 0xFFFFFFFFL);
			// Only 8 high bits are kept; bits above 40 are dropped.
			entries[n].offsetHigh = (short)((off & 0xFF00000000L) >> 32);
			entries[n].heightMinusOne=(short)(i.getHeight(n)-1);
			entries[n].widthMinusOne=(short)(i.getWidth(n)-1);
		}
	}
}
