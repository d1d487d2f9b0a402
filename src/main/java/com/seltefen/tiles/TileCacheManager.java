package com.seltefen.tiles;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.seltefen.chart.BitmapPool;
import com.seltefen.util.MediaFile;

import java.util.HashSet;

/**
 * Class that manages the LRU cache of chart tiles.
 *
 */
public class TileCacheManager implements TileCache.TileRemovalListener, org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants {

	/**
	 * Singleton reference.
	 */
	private static TileCacheManager instance;

	/**
	 * Cache of chart tiles.
	 */
	protected TileCache cache;

	/**
	 * Set of PENDING tiles.
	 */
	private HashSet<org.osmdroid.tileprovider.MapTile> pending;

	/**
	 * Lock object.
	 */
	protected final Object lock = new Object();

	/**
	 * Constructor (private for singleton pattern).
	 *
	 * @param capacity The initial capacity of the tile cache.
	 */
	private TileCacheManager (final int capacity) {
		// Registered as listener so that tiles removed under ChartTileKey keys are recycled into
		// BitmapPool.
		this.cache = new TileCache (capacity);
		this.cache.setRemovalListener (this);
		this.pending = new HashSet<org.osmdroid.tileprovider.MapTile> ();
	}// constructor

	/**
	 * Singleton access.
	 *
	 * @return The only instance reference of this class.
	 */
	public static synchronized TileCacheManager getInstance (final int initialCapacity) {
		// initialCapacity applies only to the first call; later values are ignored.
		if (instance == null) {
			instance = new TileCacheManager (initialCapacity);
		}// if

		return instance;
	}// method

	// ------------------------------------------
	// Capacity.
	// ------------------------------------------

	public void setCapacity (final int newCapacity) {
		synchronized (lock) {
			this.cache.setCapacity (newCapacity);
		}// synchronized
	}// method

	public int getCapacity () {
		synchronized (lock) {
			return this.cache.getCapacity ();
		}// synchronized
	}// method

	// ------------------------------------------
	// Cache management methods.
	// ------------------------------------------

	public Drawable getTile (org.osmdroid.tileprovider.MapTile t) {
		synchronized (lock) {
			return (Drawable) this.cache.get (t);
		}// synchronized
	}// method

	public void putTile (org.osmdroid.tileprovider.MapTile t, Drawable b) {
		// Null drawables are never stored, so a null from getTile means a miss.
		if (b != null) {
			synchronized (lock) {
				this.cache.put (t, b);
			}// synchronized
		}// if
	}// method

	public void markPending (org.osmdroid.tileprovider.MapTile t) {
		synchronized (lock) {
			// Entries stay until clear2; nothing removes a single key.
			this.pending.add (t);
		}// synchronized
	}// method

	public boolean containsTile (org.osmdroid.tileprovider.MapTile t) {
		synchronized (lock) {
			return this.cache.containsKey (t);
		}// synchronized
	}// method

	public boolean isPending (org.osmdroid.tileprovider.MapTile t) {
		synchronized (lock) {
			return this.pending.contains (t);
		}// synchronized
	}// method

	public void clear2 () {
		synchronized (lock) {
			this.cache.clear ();
			this.pending.clear ();
		}// synchronized
	}// method

	// ------------------------------------------
	// Utility methods.
	// ------------------------------------------

	public boolean isFull () {
		synchronized (lock) {
			// Relies on the cache never exceeding its capacity, which eviction on put ensures.
			return (this.cache.size() == this.cache.getCapacity ());
		}// synchronized
	}// method

	/**
	 * Method to fill the cache with blank tiles until it is full.
	 */
	public void prefill () {
		// Each blank tile gets a distinct offset, so every key is unique. At 256×256 ARGB_8888,
		// each tile costs 262,144 bytes.
		long t = 0;
		MediaFile m = new MediaFile ("dummy");

		// isFull and putTile lock separately, so another thread may fill the cache in between.
		while (isFull () == false) {
			Bitmap b = Bitmap.createBitmap (256, 256, Bitmap.Config.ARGB_8888);
			org.osmdroid.tileprovider.ExpirableBitmapDrawable d = new org.osmdroid.tileprovider.ExpirableBitmapDrawable (b);
			org.osmdroid.tileprovider.MapTile k = new ChartTileKey(
					m,
					t ,
					1 ,
					256 ,
					256 ,
					0,
					true
			);

			this.putTile (k, d);

			t++;
		}// while
	}// method

	// ------------------------------------------
	// TileRemovalListener methods.
	// ------------------------------------------

	@Override
	public void onTileRemoved (Drawable d) {
		// Every drawable cached under a ChartTileKey must be an ExpirableBitmapDrawable, or this cast fails.
		BitmapPool.getInstance ().recycle2 ((org.osmdroid.tileprovider.ExpirableBitmapDrawable) d);
	}// method

};	// class TileCacheManager
