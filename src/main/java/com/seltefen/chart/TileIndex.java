package com.seltefen.chart;

/**
 * Stores the size and offsets of each tile across all levels as one flat array of entries.
 * loadLayout must run first, because until then entries is null and every getter fails. setEntryX
 * and setEntryY then fill in the offsets.
 */
public class TileIndex {

    private class TileEntry {
    	TileEntry() {}
        public long offsetX = 0;
        public long offsetY = 0;
        public int indexX = 0;
        public int stepX = 0;
        public int countX = 0;
        public int countY = 0;
        public int width = 0;
        public int height = 0;
    }


    private TileEntry[] entries = null;


    TileIndex() {
    }
    
    
    
    
    public int getTileCount() {
    	return this.entries.length;
    }
    
    public int getHeight(int i) {
    	return entries[i].height;
    }
    
    public long getOffsetY(int i) {
    	return entries[i].offsetY;
    }
    
    public int getCountY(int i) {
    	return entries[i].countY;
    }
    
    public int getCountX(int i) {
    	return entries[i].countX;
    }
    
    public int getWidth(int i) {
    	return entries[i].width;
    }
    
    /**
     * Every tile starts at 256 by 256. Then the bottom row and right column of each level get the
     * leftover size. For example, a level at offset 0 that is 600 by 300 with 3 columns and 2 rows
     * gives heights of 44 for entries 3 to 5 and widths of 88 for entries 2 and 5.
     */
    public void loadLayout(int totalTileCount, TileLevels levels) {
        
        entries = new TileEntry[totalTileCount];
        
        // set default tile size
        for (int i = totalTileCount-1; i >= 0; --i) {
            entries[i] = new TileEntry();
            entries[i].width = 256;
            entries[i].height = 256;
        }
        
        
        // set width and height of edges
        for (int h = levels.getLevelCount() - 1; h >= 0; --h) {
            // Index of the first tile in the level's last row, because tiles are stored row by row
            // starting at the level's offset.
            int i = levels.getOffset(h) + levels.getColumns(h) * (levels.getRows(h) - 1);
            for (int w = levels.getColumns(h) - 1; w >= 0; --w) {
                entries[i + w].height = levels.getHeight(h) - (levels.getRows(h) - 1) * 256;
            }

            i = levels.getOffset(h) + levels.getColumns(h) - 1;
            for (int w = levels.getRows(h) - 1; w >= 0; --w) {
                entries[i].width = levels.getWidth(h) - (levels.getColumns(h) - 1) * 256;
                i += levels.getColumns(h);
            }

        }
    }
    
    public void setEntryX(int entryNr, long offset, int count, int step) {
    	entries[entryNr].offsetX = offset;
    	entries[entryNr].indexX = count;
    	entries[entryNr].stepX = step;
    }
    
    /**
     * The second and third arguments are stored as countX and countY, which getCountX and
     * getCountY return.
     */
    public void setEntryY(int entryNr, long offset, int offsetsX, int totalLength) {
    	entries[entryNr].offsetY = offset;
    	entries[entryNr].countX = offsetsX;
    	entries[entryNr].countY = totalLength;
    }
}
