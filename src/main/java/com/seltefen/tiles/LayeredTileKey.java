package com.seltefen.tiles;

/**
 * The map tile identifier based on actual zoom level, as well as the
 * <code>x</code> and <code>y</code> location of the tile on the map. This class
 * contains a layer parameter that abstracts different background map providers.
 *
 */
public class LayeredTileKey extends org.osmdroid.tileprovider.MapTile {

	/**
	 * The corresponding layer of this tile.
	 */
	private final int layer;

	/**
	 * The zoom level of the tile.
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
	 * Constructor.
	 *
	 * @param lay The layer of this tile.
	 * @param z Map zoom level.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 */
	public LayeredTileKey (int lay, int z, int x, int y) {
		// The superclass also gets z, x and y; the getZoomLevel, getX and getY overrides return this class's
		// copies.
		super(z,x,y);		
		this.x = x;
		this.y = y;
		this.zoom = z;
		this.layer = lay;
	}

	public int getLayer () {
		return layer;
	}

	/**
	 * The ESRI URL is built as zoom/y/x from these, e.g. zoom 5, x 10, y 20 gives
	 * ".../tile/5/20/10".
	 */
	@Override
	public int getZoomLevel() {
		return zoom;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public String toString () {
		return "/"+layer+"/"+zoom + "/" + x + "/" + y;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		if (!(o instanceof LayeredTileKey)) return false;
		
		LayeredTileKey k = LayeredTileKey.class.cast(o);
		
		// Layer is part of identity, so NOAA (layer 1) and ESRI tiles at one position are cached
		// apart.
		return ((layer == k.layer)
				&& (zoom == k.zoom) 
				&& (x == k.x)
				&& (y == k.y));
	}
	
	@Override
	public int hashCode() {
		// Example: layer, zoom, x and y all 0 give 17·37⁴ = 31,860,737.
		return (17*(37 + layer)*(37+zoom)*(37+x)*(37+y));
	}

};	// class LayeredTileKey
