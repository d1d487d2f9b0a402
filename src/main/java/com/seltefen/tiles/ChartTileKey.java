package com.seltefen.tiles;

import com.seltefen.util.MediaFile;

/**
 * The chart tile identifier based on the associated map file and its timestamp,
 * the zoom level, the <code>x</code> and <code>y</code> values, the layer and
 * a transparency flag.
 *
 */
public class ChartTileKey extends org.osmdroid.tileprovider.MapTile {

	/**
	 * The associated map file identifier.
	 */
	private final MediaFile source;

	/**
	 * The timestamp of the tile's content.
	 */
	private final long timestamp;

	/**
	 * The corresponding zoom level of this tile.
	 */
	private final int zoom;

	/**
	 * The corresponding X coordinate of this tile.
	 */
	private final int x;

	/**
	 * The corresponding Y coordinate of this tile.
	 */
	private final int y;

	/**
	 * The layer of this tile.
	 */
	private final int layer;

	/**
	 * A flag that marks transparent tiles.
	 */
	private final boolean transparent;

	/**
	 * Constructor.
	 *
	 * @param mf The associated map file.
	 * @param ts Timestamp of the tiles content.
	 * @param z Z coordinate.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @param l The layer.
	 * @param t The transparency flag.
	 */
	public ChartTileKey (MediaFile mf, long ts, int z, int x, int y, final int l, boolean t) {
		// The superclass gets fixed values. Unlike LayeredTileKey, its accessors are not
		// overridden, so identity rests on the fields below.
		super(15,0,0);

		this.source = mf;
		this.timestamp = ts;
		this.zoom = z;
		this.x = x;
		this.y = y;
		this.layer = l;
		this.transparent = t;
	}

	public MediaFile getSource () {
		return source;
	}
	
	public long getTimestamp () {
		return timestamp;
	}
	
	public int getZoom () {
		return zoom;
	}

	public int getX () {
		return x;
	}

	public int getY () {
		return y;
	}

	public boolean isTransparent () {
		return transparent;
	}
	
	public int getLayer () {
		return layer;
	}

	@Override
	public String toString () {
		return "/"+source+"/"+timestamp+"/" + zoom + "/" + x + "/" + y + "/" + layer + "/" + transparent;
	}

	@Override
	public boolean equals(Object o) {
		// source must be non-null; both equals and hashCode call its methods.
		if (o == null) return false;
		if (o == this) return true;
		if (!(o instanceof ChartTileKey)) return false;
		
		ChartTileKey k = ChartTileKey.class.cast(o);
		
		// The timestamp is part of identity, so the same tile with newer content never matches an
		// older cached one.
		return (source.equals(k.source)) 
				&& (timestamp == k.timestamp)
				&& (zoom == k.zoom) 
				&& (x == k.x)
				&& (y == k.y)
				&& (layer == k.layer)
				&& (transparent == k.transparent);
	}
	
	@Override
	public int hashCode() {
		// Equal keys give equal products. The long timestamp is folded by XOR of its halves, e.g.
		// 2^32 + 1 folds to 0.
		return (17*(37 + source.hashCode())*(37 + ((int)(timestamp ^ (timestamp >>> 32))))*(37 + zoom)
				*(37 + x)*(37 + y)*(37 + layer)*(37 + (transparent?1:0)));
	}

};	// class ChartTileKey
