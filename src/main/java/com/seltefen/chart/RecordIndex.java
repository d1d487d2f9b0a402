package com.seltefen.chart;

/**
 * Flat table of tile records, filled by load and read back one entry at a time by readEntry.
 */
public class RecordIndex {
	private IndexEntry[] entries;

	private class IndexEntry {
		public int offset=0;
		public long id=0;
		public short zoom=0;
		public short tileX=0;
		public short tileY=0;
	}

	public int size() {
		return entries.length;
	}

	public void readEntry(int n, PageLocation loc) {
		// Rebuilds the value load split apart: zoom goes above the low 32 bits. Zoom 3 with id 5
		// gives 0x300000005.
		loc.fileOffset = (((long)entries[n].zoom) << 32) | entries[n].id;
		loc.length = entries[n].offset;
		// Width and height are stored minus one, so adding one restores them.
		loc.width = entries[n].tileX + 1;
		loc.height = entries[n].tileY + 1;
		loc.index = n; // points to the index entry
	}

	public void load(TileIndex i) {
		int tileCount = i.getTileCount();

		entries = new IndexEntry[tileCount];

		for (int n = tileCount-1; n >= 0; n--) {
			entries[n] = new IndexEntry();
			entries[n].offset = i.getCountX(n) + i.getCountY(n);
			long off = i.getOffsetY(n);
			// the lower 32 bits hold the id, the next 8 bits the zoom
			entries[n].id = (off & 0xFFFFFFFFL);
			// Only 8 zoom bits are kept; bits above 40 are dropped.
			entries[n].zoom = (short)((off & 0xFF00000000L) >> 32);
			entries[n].tileY=(short)(i.getHeight(n)-1);
			entries[n].tileX=(short)(i.getWidth(n)-1);
		}
	}
}
