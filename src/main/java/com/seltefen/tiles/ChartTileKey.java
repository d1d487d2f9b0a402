package com.seltefen.tiles;

import com.seltefen.util.MediaFile;

/**
 * The chart tile identifier based on the associated map file, the byte offset
 * and length of the tile in it, its pixel width and height, a colour key and
 * a transparency flag.
 *
 */
public class ChartTileKey extends org.osmdroid.tileprovider.MapTile {

	/**
	 * The associated map file identifier.
	 */
	private final MediaFile source;

	/**
	 * The byte offset of the tile's content in the file.
	 */
	private final long offset;

	/**
	 * The byte length of the tile's content.
	 */
	private final int length;

	/**
	 * The pixel width of this tile.
	 */
	private final int width;

	/**
	 * The pixel height of this tile.
	 */
	private final int height;

	/**
	 * The colour key of this tile (0 for none).
	 */
	private final int colorKey;

	/**
	 * A flag that marks transparent tiles.
	 */
	private final boolean transparent;

	/**
	 * Constructor.
	 *
	 * @param mf The associated map file.
	 * @param offset Byte offset of the tile's content.
	 * @param length Byte length of the tile's content.
	 * @param width Pixel width.
	 * @param height Pixel height.
	 * @param colorKey The colour key.
	 * @param t The transparency flag.
	 */
	public ChartTileKey (MediaFile mf, long offset, int length, int width, int height, final int colorKey, boolean t) {
		// The superclass gets fixed values. Unlike LayeredTileKey, its accessors are not
		// overridden, so identity rests on the fields below.
		super(15,0,0);

		this.source = mf;
		this.offset = offset;
		this.length = length;
		this.width = width;
		this.height = height;
		this.colorKey = colorKey;
		this.transparent = t;
	}

	public MediaFile getSource () {
		return source;
	}
	
	public long getOffset () {
		return offset;
	}
	
	public int getLength () {
		return length;
	}

	public int getX () {
		return width;
	}

	public int getY () {
		return height;
	}

	public boolean isTransparent () {
		return transparent;
	}
	
	public int getColorKey () {
		return colorKey;
	}

	@Override
	public String toString () {
		return "/"+source+"/"+offset+"/" + length + "/" + width + "/" + height + "/" + colorKey + "/" + transparent;
	}

	@Override
	public boolean equals(Object o) {
		// source must be non-null; both equals and hashCode call its methods.
		if (o == null) return false;
		if (o == this) return true;
		if (!(o instanceof ChartTileKey)) return false;
		
		ChartTileKey k = ChartTileKey.class.cast(o);
		
		// The offset is part of identity, so tiles at different places in the file never match.
		return (source.equals(k.source)) 
				&& (offset == k.offset)
				&& (length == k.length) 
				&& (width == k.width)
				&& (height == k.height)
				&& (colorKey == k.colorKey)
				&& (transparent == k.transparent);
	}
	
	@Override
	public int hashCode() {
		// Equal keys give equal products. The long offset is folded by XOR of its halves, e.g.
		// 2^32 + 1 folds to 0.
		return (17*(37 + source.hashCode())*(37 + ((int)(offset ^ (offset >>> 32))))*(37 + length)
				*(37 + width)*(37 + height)*(37 + colorKey)*(37 + (transparent?1:0)));
	}

};	// class ChartTileKey
