package com.seltefen.tiles;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation of an LRU cache for chart tiles.
 *
 */
public class TileCache extends LinkedHashMap<Object, Object> implements org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants {

	/**
	 * Interface to be implemented by classes that wish to be notified when a tile is
	 * removed from the cache.
	 *
	 */
	public static interface TileRemovalListener {

		public void onTileRemoved (Drawable drawable);

	};	// interface TileRemovalListener

	/**
	 * The maximum size of the cache.
	 */
	private int capacity;

	/**
	 * Listener to be called when an entry is removed from the cache.
	 */
	private TileRemovalListener removalListener;

	/**
	 * @see LinkedHashMap#remove(java.lang.Object)
	 */
	@Override
	public Object remove (Object k) {
		// Routed through evict so that removals notify the listener.
		return this.evict(k);
	}

	/**
	 * @see LinkedHashMap#LinkedHashMap(int,float,boolean)
	 *
	 * @param size The maximum size of the tile cache.
	 */
	public TileCache(int size) {
		// Access order: get and put move an entry to the tail, so keySet iteration starts at the
		// least recently used tile.
		super(size + 2, 0.95f, true);
		this.capacity = size;
	}

	/**
	 * @return The maximum size of this tile cache.
	 */
	public int getCapacity () { return capacity; }

	/**
	 * Method to adjust the capacity of the tile cache on the fly. In case
	 * the new capacity is smaller than the current size, some tiles will be
	 * evicted.
	 *
	 * @param newCapacity The new capacity of the cache.
	 */
	public void setCapacity (int newCapacity) {
		if (newCapacity != capacity) {
			Log.i ("DKW2Cache","Tile cache changed from " + capacity + " to " + newCapacity);
			while (size() > newCapacity) {
				// Drops the least recently used tiles first, each one through evict.
				this.evict (keySet ().iterator ().next ());
			}// while
			capacity = newCapacity;
		}// if
	}// method

	/**
	 * @return The listener notified on tile removal or <code>null</code> if no one applies.
	 */
	public TileRemovalListener getRemovalListener () {
		return removalListener;
	}// method

	/**
	 * Method to assign a removal listener to this cache.
	 *
	 * @param listener The new listener to be notified.
	 */
	public void setRemovalListener (TileRemovalListener listener) {
		this.removalListener = listener;
	}// method

	public Drawable evict (Object k) {
		// d is null when k was not cached; for a ChartTileKey the listener still receives that
		// null.
		Drawable d = (Drawable) super.remove (k);

		// Only ChartTileKey removals reach the listener; other keys are dropped silently.
		if ((getRemovalListener () != null) && (k instanceof ChartTileKey)) {
			getRemovalListener ().onTileRemoved (d);
		}// if

		return d;
	}// method

	@Override
	public void clear () {
		// Each entry is evicted singly so the listener sees every tile before the final
		// super.clear.
		while (!isEmpty ()) {
			this.evict (keySet ().iterator ().next ());
		}// while

		super.clear ();
	}// method

	@Override
	protected boolean removeEldestEntry (Map.Entry<Object, Object> eldest) {
		// Evicts here and returns false, so the listener is notified and LinkedHashMap removes
		// nothing more. Keys must be MapTile instances or this cast fails.
		if (size () > capacity) {
			this.evict ((org.osmdroid.tileprovider.MapTile) eldest.getKey ());
		}// if

		return false;
	}// method

};	// class TileCache
