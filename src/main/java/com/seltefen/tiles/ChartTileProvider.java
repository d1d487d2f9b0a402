package com.seltefen.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.seltefen.map.tile.provider.DKW2TileModuleProvider;
import com.seltefen.map.tile.provider.OnlineTileModuleProvider;
import com.seltefen.map.tile.source.DKW2TileSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.b.d.b.m;
import org.b.d.b.n;
import org.b.d.b.o;
import org.b.d.c.g;
import org.b.d.i;
import org.b.d.k;

/**
 * Implementation of the tile provider model used to show DKW2 "extended"
 * map functionality. This <code>TileProvider</code> caters for chart tiles
 * that have priority over the availability of other background tiles,
 * supported by the <code>LayeredTileKey</code> class.
 *
 */
public class ChartTileProvider extends i implements org.b.d.a.a_2 {

	/**
	 * A handler to be notified when a tile's availability becomes known.
	 */
	protected Handler handler;

	/**
	 * Connectivity switch. When set to <code>FALSE</code>, no attempts
	 * to download tiles from remote locations are executed.
	 */
	private boolean online = true;

	/**
	 * Mapping of in-flight background jobs.
	 */
	protected final HashMap<org.b.d.f,k> inFlight;

	/**
	 * Internal class that computes the scaling for a zoom change and
	 * flushes its pending tiles into the cache.
	 *
	 */
	private abstract class TileRenderer {

		protected int shift;
		protected int tileSpan;

		protected final Point topLeft;
		protected final Point bottomRight;

		protected final int baseZoom;
		protected final HashMap<org.b.d.f,Bitmap> pending;

		protected Rect clipRect;
		protected Rect tileRect;

		protected Paint paint;

		public TileRenderer (int z) {
			this.topLeft = new Point ();
			this.bottomRight = new Point ();

			this.baseZoom = z;
			this.pending = new HashMap<org.b.d.f, Bitmap> ();

			this.clipRect = new Rect ();
			this.tileRect = new Rect ();

			this.paint = new Paint ();
		}// constructor

		public void flush () {
			while (!pending.isEmpty ()) {
				// Tiles are taken one at a time until the pending map is empty.
				org.b.d.f f = pending.keySet ().iterator ().next ();
				Bitmap b = pending.remove (f);
				org.b.d.b_2 snapshot = new org.b.d.b_2 (b);
				snapshot.setState (new int[] { -1 });

				Drawable d = tileCache.getTile (f);

				// A tile is stored only when its key is missing from the cache or the cached
				// drawable fails the org.b.d.b_2.a check.
				if ((d == null) || (org.b.d.b_2.a (d))) {
					// A bare job with no sources and no callback, used only to carry the key into
					// d.
					k k = new k (
							f ,
							new m[0],
							null
					);

					// d keeps any tile already cached under this key.
					ChartTileProvider.this.d (k,snapshot);
				}// if
			}// while
		}// flush

		/**
		 * Example: currentScale 12, baseZoom 10 and baseScale 256 give shift 2 and tileSpan 64.
		 */
		public void computeScale (int currentScale, int baseScale) {
			shift = Math.abs (currentScale - baseZoom);
			tileSpan = baseScale >> shift;
		}// method

		public final void render (Canvas c, int baseScale, int currentScale, Rect tileBbox) {
			d.a.a_2.a (tileBbox.left, tileBbox.top, topLeft);
			// Widens the top-left corner by one unit in each axis.
			topLeft.offset(-1,-1);
			d.a.a_2.a (tileBbox.right, tileBbox.bottom, bottomRight);
			computeScale (baseScale, currentScale);

			this.flush ();
		}// method

	};	// class TileRenderer

	/**
	 * Implementation of zoom-in rendering tiles.
	 *
	 */
	private class ZoomInTileRenderer extends TileRenderer {

		public ZoomInTileRenderer (int z) {
			super(z);
		}// constructor

	};	// class ZoomInTileRenderer

	/**
	 * Implementation of zoom-out rendering of tiles.
	 *
	 */
	private class ZoomOutTileRenderer extends TileRenderer {

		public ZoomOutTileRenderer (int z) {
			super(z);
		}// constructor

	};	// class ZoomOutTileRenderer

	/**
	 * Cache manager instance for EXTENDED tiles.
	 */
	protected final TileCacheManager tileCache;

	/**
	 * List of tile sources to be queried.
	 */
	protected final List<m> sources;

	/**
	 * DKW2 chart tile source.
	 */
	protected final DKW2TileModuleProvider chartSource;

	/**
	 * ESRI topo tile source.
	 */
	protected final OnlineTileModuleProvider esriSource;

	/**
	 * NOAA chart tile source.
	 */
	protected final OnlineTileModuleProvider noaaSource;

	/**
	 * Constructor.
	 *
	 * @param src The tile module tile source.
	 * @param c A reference to the current context.
	 * @param cacheSize The size of the tile cache.
	 */
	public ChartTileProvider(org.b.d.d_2 src, Context c, int cacheSize) {
		super(DKW2TileSource.createDefault());

		// Shares the default DKW2 source that was handed to the superclass.
		this.chartSource = new DKW2TileModuleProvider(src, (DKW2TileSource) g());

		// ESRI topo map
		org.b.d.c.e esriMap = new org.b.d.c.e(
				"ESRI World Topo Map",
				org.b.c_2.a_2.unknown,
				0,
				22,
				256,
				"",
				new String[] {"http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/"} ) {
			@Override
			public String a (org.b.d.f t) {
				// ArcGIS tiles are addressed zoom/row/column, hence d_, f_ and e_ in that order.
				return (a() + t.d_() + "/" + t.f_() + "/" + t.e_());
			}// method
		};

		esriSource = new OnlineTileModuleProvider(
				esriMap ,
				new o() ,
				new n(c)
		);

		// NOAA map
		g noaaMap = new g (
				"NOAATiles",
				org.b.c_2.a_2.unknown,
				0,
				20,
				256,
				".png",
				new String[] {"http://tileservice.charts.noaa.gov/tiles/50000_1/"}
		);

		noaaSource = new OnlineTileModuleProvider (
				noaaMap,
				new o(),
				new n(c)
		);

		// The list also serves as the lock for job creation.
		this.sources = new ArrayList<m> ();
		this.sources.add (chartSource);
		this.sources.add (esriSource);
		this.sources.add (noaaSource);

		// The cache is a process-wide singleton, so cacheSize counts only when it is first
		// created. prefill adds tiles only while the cache is not full.
		this.tileCache = TileCacheManager.getInstance (cacheSize);
		this.tileCache.prefill ();
		this.inFlight = new HashMap<org.b.d.f,k> ();
	}// constructor

	@Override
	public void a () {
		// Clearing evicts tile by tile, so ChartTileKey drawables are recycled.
		this.tileCache.clear2 ();
	}// method

	public boolean isPending (org.b.d.f tile) {
		return this.tileCache.isPending (tile);
	}// method

	@Override
	public void b () {
		synchronized (this.chartSource) {
			this.chartSource.a ();
		}// synchronized

		synchronized (this.esriSource) {
			this.esriSource.a ();
		}// synchronized

		synchronized (this.noaaSource) {
			this.noaaSource.a();
		}// synchronized

		// In-flight entries are dropped so the same tiles can be requested again.
		this.clearPending ();
	}// method

	@Override
	public void a (int newCapacity) {
		this.tileCache.setCapacity (newCapacity);
	}// method

	public int getCapacity () {
		return this.tileCache.getCapacity ();
	}// method

	@Override
	public Drawable b (org.b.d.f aTile) {
		Drawable result = null;
		boolean repeated = false;

		// Check if the related EXTENDED tile is PENDING
		if (tileCache.isPending (aTile)) {
			return null;
		}// if

		// Check the cache first
		result = tileCache.getTile (aTile);

		// A miss or a failed check may start a job; when a job is started, the cached drawable, if
		// any, is still returned.
		if ((result == null) || (org.b.d.b_2.a (result))) {
			// Check whether a job for this tile is already in flight
			synchronized (inFlight) {
				// A cheap first check; it is repeated under the lock below before insertion.
				repeated = inFlight.containsKey (aTile);
			}// synchronized

			if (!repeated) {
				// If no connection is allowed, no job is started.
				if (!online) {
					// When offline, even a cached drawable that failed the check is discarded and
					// null is returned.
					return null;
				}// if

				// Create the job with the matching tile source.
				k job;

				synchronized (sources) {
					m[] p = new m[1];

					// Only chart tiles get cancellable jobs. Layer 1 goes to NOAA; every other key
					// goes to ESRI.
					if (aTile instanceof ChartTileKey) {
						p[0] = chartSource;
						job = new CancellableTile (aTile, p, this);
					}// if
					else if (aTile instanceof LayeredTileKey) {
						// Layered tile request
						LayeredTileKey layerTile = (LayeredTileKey) aTile;

						if (layerTile.getLayer () == 1) {
							p[0] = noaaSource;
						}// if
						else {
							p[0] = esriSource;
						}// else

						job = new k (aTile, p, this);
					}// else if
					else {
						p[0] = esriSource;
						job = new k (aTile, p, this);
					}// else
				}// synchronized

				// Try to add this job to the list of IN_FLIGHT objects
				synchronized (inFlight) {
					// Another thread may have inserted this key since the first check; only the
					// thread that inserts starts the job.
					if (inFlight.containsKey (aTile)) {
						return null;
					}// if
					else {
						inFlight.put(aTile, job);		
					}// else
				}// if

				// Check if the current tile is a chart-specific tile
				if (aTile instanceof ChartTileKey) {
					chartSource.a (job);
				}// if
				else if (aTile instanceof LayeredTileKey) {
					// Update (or start) background job
					LayeredTileKey layerTile = (LayeredTileKey) aTile;

					if (layerTile.getLayer () == 1) {
						noaaSource.a (job);
					}// if
					else {
						esriSource.a (job);
					}// else
				}// else if
				else {
					esriSource.a (job);
				}// else
			}// if
		}// if

		return result;
	}// method

	@Override
	public int d() {
		synchronized (chartSource) {
			int z = chartSource.f ();

			// The chart source's maximum zoom, capped at 22.
			if (z < 22) {
				z = chartSource.f ();
			}// if
			else {
				z = 22;
			}// else

			return z;
		}// synchronized
	}// method

	@Override
	public int e() {
		synchronized (chartSource) {
			// A negative minimum is clamped to 0.
			return (chartSource.g () > 0)?chartSource.g (): 0;
		}// synchronized
	}// method

	@Override
	public void a (k job, Drawable result) {
		synchronized (inFlight) {
			// Removed first so that a new request for this key is not blocked while caching runs.
			inFlight.remove (job.d ());
		}// synchronized

		// Cache tile here
		c (job, result);

		// Notify the model
		Handler h = handler;
		// Read once into a local so that a concurrent a(Handler) cannot null it between the check
		// and the send.
		if (h != null) {
			// Message 0 follows a delivered drawable; 1 follows a job that ended without one.
			h.sendEmptyMessage (0);
		}// if
	}// method

	@Override
	public void a (k job) {
		synchronized (inFlight) {
			inFlight.remove (job.d ());
		}// synchronized

		if (job instanceof CancellableTile) {
			CancellableTile ct = (CancellableTile) job;

			if (ct.isCancelled ()) {
				// The key then blocks further requests through b until the cache is cleared.
				this.tileCache.markPending (job.d ());
			}// if
		}// if

		// Notify the model
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage (1);
		}// if
	}// method

	@Override
	public void b (k job, Drawable result) {
		// d caches before the handler is told; the in-flight entry is removed only afterwards.
		d (job, result);

		// Notify the model
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage (0);
		}// if

		synchronized (inFlight) {
			inFlight.remove (job.d ());
		}// synchronized
	}// method

	@Override
	protected void c (k job, Drawable result) {
		// c replaces any tile cached under the key, whereas d keeps an existing one.
		if ((job instanceof CancellableTile) && ((CancellableTile) job).isCancelled ()) {
			this.tileCache.markPending (job.d ());
		}// if
		else {
			// When a tile has correctly rendered, we try to cache
			// it.
			org.b.d.f key = job.d ();

			if (result != null) {
				tileCache.putTile (key, result);
			}// if
		}// else
	}// method

	@Override
	protected void d(k job, Drawable result) {
		if ((job instanceof CancellableTile) && ((CancellableTile) job).isCancelled ()) {
			this.tileCache.markPending (job.d ());
		}// if
		else {
			// When a tile has correctly rendered, we try to cache
			// it.
			org.b.d.f key = job.d ();

			if (result != null) {
				// Keeps an existing entry, unlike c.
				if (tileCache.containsTile (key) == false) {
					this.tileCache.putTile (key, result);
				}// if
			}// if
		}// else
	}// method

	/**
	 * Method to set whether to attempt downloading of tiles from remote
	 * locations.
	 *
	 * @param on The online communication flag.
	 */
	public void setOnline (boolean on) {
		// Affects only requests made afterwards; jobs already in flight go on.
		online = on;
	}// method

	/**
	 * Method to set the associated handler.
	 *
	 * @param h The view handler.
	 */
	@Override
	public void a (Handler h) {
		this.handler = h;
	}// method

	/**
	 * Removes all in flight objects.
	 *
	 */
	public void clearPending () {
		synchronized (inFlight) {
			inFlight.clear();
		}// synchronized
	}// method

	@Override
	public void a (int oldZoom, int newZoom, Rect tileBbox) {
		// Do nothing on an invalid zoom change
		if (oldZoom == newZoom) {
			return;
		}// if

		System.currentTimeMillis ();

		// The max zoom level of the tile source and half the map size
		// at the old zoom level
		int zMax = g().g ();
		// For example, a map size of 4096 at oldZoom shifts the box by 2048 on both axes.
		int scaledMax = d.a.a_2.b (oldZoom) >> 1;
		Rect tileRect = new Rect (tileBbox);

		tileRect.offset (scaledMax, scaledMax);

		// Choose the renderer according to zoom in/zoom out
		TileRenderer tr = null;

		if (oldZoom > newZoom) {
			tr = new ZoomOutTileRenderer (newZoom);
		}// if
		else {
			tr = new ZoomInTileRenderer (newZoom);
		}// else

		tr.render (null, oldZoom, zMax, tileRect);

		System.currentTimeMillis ();
	}// method

};	// class ChartTileProvider
