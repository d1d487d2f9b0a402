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
import com.seltefen.map.tile.source.DKW2TileSource;
import com.seltefen.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.tileprovider.modules.MapTileDownloader;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileRequestState;

/**
 * Implementation of the tile provider model used to show DKW2 "extended"
 * map functionality. This <code>TileProvider</code> caters for chart tiles
 * that have priority over the availability of other background tiles,
 * supported by the <code>LayeredTileKey</code> class.
 *
 */
public class ChartTileProvider extends MapTileProviderBase implements org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants {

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
	protected final HashMap<org.osmdroid.tileprovider.MapTile,MapTileRequestState> inFlight;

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
		protected final HashMap<org.osmdroid.tileprovider.MapTile,Bitmap> pending;

		protected Rect clipRect;
		protected Rect tileRect;

		protected Paint paint;

		public TileRenderer (int z) {
			this.topLeft = new Point ();
			this.bottomRight = new Point ();

			this.baseZoom = z;
			this.pending = new HashMap<org.osmdroid.tileprovider.MapTile, Bitmap> ();

			this.clipRect = new Rect ();
			this.tileRect = new Rect ();

			this.paint = new Paint ();
		}// constructor

		public void flush () {
			while (!pending.isEmpty ()) {
				// Tiles are taken one at a time until the pending map is empty.
				org.osmdroid.tileprovider.MapTile f = pending.keySet ().iterator ().next ();
				Bitmap b = pending.remove (f);
				org.osmdroid.tileprovider.ExpirableBitmapDrawable snapshot = new org.osmdroid.tileprovider.ExpirableBitmapDrawable (b);
				snapshot.setState (new int[] { -1 });

				Drawable d = tileCache.getTile (f);

				// A tile is stored only when its key is missing from the cache or the cached
				// drawable fails the ExpirableBitmapDrawable.isDrawableExpired check.
				if ((d == null) || (org.osmdroid.tileprovider.ExpirableBitmapDrawable.isDrawableExpired (d))) {
					// A bare job with no sources and no callback, used only to carry the key into
					// d.
					MapTileRequestState k = new MapTileRequestState (
							f ,
							new MapTileModuleProviderBase[0],
							null
					);

					// d keeps any tile already cached under this key.
					ChartTileProvider.this.putExpiredTileIntoCache (k,snapshot);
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
			microsoft.mappoint.TileSystem.PixelXYToTileXY (tileBbox.left, tileBbox.top, topLeft);
			// Widens the top-left corner by one unit in each axis.
			topLeft.offset(-1,-1);
			microsoft.mappoint.TileSystem.PixelXYToTileXY (tileBbox.right, tileBbox.bottom, bottomRight);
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
	 * Downloads as MapTileDownloader does and hands the tile on. MapTileDownloader's own loader
	 * reports each tile done without its drawable, for a file system provider to read back from
	 * the TileWriter's files; this provider has none.
	 */
	private static class OnlineTileDownloader extends MapTileDownloader {

		public OnlineTileDownloader (org.osmdroid.tileprovider.tilesource.ITileSource s, TileWriter w, NetworkAvailabliltyCheck n) {
			super (s, w, n);
		}// constructor

		@Override
		protected Runnable getTileLoader () {
			final TileLoader download = new TileLoader () {};

			return new MapTileModuleProviderBase.TileLoader () {
				@Override
				protected Drawable loadTile (MapTileRequestState job) throws CantContinueException {
					return download.loadTile (job);
				}// method
			};
		}// method

	};	// class OnlineTileDownloader

	/**
	 * Cache manager instance for EXTENDED tiles.
	 */
	protected final TileCacheManager tileCache;

	/**
	 * List of tile sources to be queried.
	 */
	protected final List<MapTileModuleProviderBase> sources;

	/**
	 * DKW2 chart tile source.
	 */
	protected final DKW2TileModuleProvider chartSource;

	/**
	 * ESRI topo tile source.
	 */
	protected final MapTileDownloader esriSource;

	/**
	 * NOAA chart tile source.
	 */
	protected final MapTileDownloader noaaSource;

	/**
	 * Constructor.
	 *
	 * @param src The tile module tile source.
	 * @param c A reference to the current context.
	 * @param cacheSize The size of the tile cache.
	 */
	public ChartTileProvider(org.osmdroid.tileprovider.IRegisterReceiver src, Context c, int cacheSize) {
		super(DKW2TileSource.createDefault());

		// Shares the default DKW2 source that was handed to the superclass.
		this.chartSource = new DKW2TileModuleProvider(src, (DKW2TileSource) getTileSource());

		// ESRI topo map
		org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase esriMap = new org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase(
				"ESRI World Topo Map",
				org.osmdroid.ResourceProxy.string.unknown,
				0,
				22,
				256,
				"",
				new String[] {serverBase("http://services.arcgisonline.com/") + "ArcGIS/rest/services/World_Topo_Map/MapServer/tile/"} ) {
			@Override
			public String getTileURLString (org.osmdroid.tileprovider.MapTile t) {
				// ArcGIS tiles are addressed zoom/row/column, hence getZoomLevel, getY and getX in that order.
				return (getBaseUrl() + t.getZoomLevel() + "/" + t.getY() + "/" + t.getX());
			}// method
		};

		esriSource = new OnlineTileDownloader(
				esriMap ,
				new TileWriter() ,
				new NetworkAvailabliltyCheck(c)
		);

		// NOAA map
		XYTileSource noaaMap = new XYTileSource (
				"NOAATiles",
				org.osmdroid.ResourceProxy.string.unknown,
				0,
				20,
				256,
				".png",
				new String[] {serverBase("http://tileservice.charts.noaa.gov/") + "tiles/50000_1/"}
		);

		noaaSource = new OnlineTileDownloader (
				noaaMap,
				new TileWriter(),
				new NetworkAvailabliltyCheck(c)
		);

		// The list also serves as the lock for job creation.
		this.sources = new ArrayList<MapTileModuleProviderBase> ();
		this.sources.add (chartSource);
		this.sources.add (esriSource);
		this.sources.add (noaaSource);

		// The cache is a process-wide singleton, so cacheSize counts only when it is first
		// created. prefill adds tiles only while the cache is not full.
		this.tileCache = TileCacheManager.getInstance (cacheSize);
		this.tileCache.prefill ();
		this.inFlight = new HashMap<org.osmdroid.tileprovider.MapTile,MapTileRequestState> ();
	}// constructor

	@Override
	public void clearTileCache () {
		// Clearing evicts tile by tile, so ChartTileKey drawables are recycled.
		this.tileCache.clear2 ();
	}// method

	public boolean isPending (org.osmdroid.tileprovider.MapTile tile) {
		return this.tileCache.isPending (tile);
	}// method

	@Override
	public void detach () {
		synchronized (this.chartSource) {
			this.chartSource.detach ();
		}// synchronized

		synchronized (this.esriSource) {
			this.esriSource.detach ();
		}// synchronized

		synchronized (this.noaaSource) {
			this.noaaSource.detach();
		}// synchronized

		// In-flight entries are dropped so the same tiles can be requested again.
		this.clearPending ();
	}// method

	@Override
	public void ensureCapacity (int newCapacity) {
		this.tileCache.setCapacity (newCapacity);
	}// method

	public int getCapacity () {
		return this.tileCache.getCapacity ();
	}// method

	@Override
	public Drawable getMapTile (org.osmdroid.tileprovider.MapTile aTile) {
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
		if ((result == null) || (org.osmdroid.tileprovider.ExpirableBitmapDrawable.isDrawableExpired (result))) {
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
				MapTileRequestState job;

				synchronized (sources) {
					MapTileModuleProviderBase[] p = new MapTileModuleProviderBase[1];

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

						job = new MapTileRequestState (aTile, p, this);
					}// else if
					else {
						p[0] = esriSource;
						job = new MapTileRequestState (aTile, p, this);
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
					chartSource.loadMapTileAsync (job);
				}// if
				else if (aTile instanceof LayeredTileKey) {
					// Update (or start) background job
					LayeredTileKey layerTile = (LayeredTileKey) aTile;

					if (layerTile.getLayer () == 1) {
						noaaSource.loadMapTileAsync (job);
					}// if
					else {
						esriSource.loadMapTileAsync (job);
					}// else
				}// else if
				else {
					esriSource.loadMapTileAsync (job);
				}// else
			}// if
		}// if

		return result;
	}// method

	@Override
	public int getMaximumZoomLevel() {
		synchronized (chartSource) {
			int z = chartSource.getMaximumZoomLevel ();

			// The chart source's maximum zoom, capped at 22.
			if (z < 22) {
				z = chartSource.getMaximumZoomLevel ();
			}// if
			else {
				z = 22;
			}// else

			return z;
		}// synchronized
	}// method

	@Override
	public int getMinimumZoomLevel() {
		synchronized (chartSource) {
			// A negative minimum is clamped to 0.
			return (chartSource.getMinimumZoomLevel () > 0)?chartSource.getMinimumZoomLevel (): 0;
		}// synchronized
	}// method

	@Override
	public void mapTileRequestCompleted (MapTileRequestState job, Drawable result) {
		synchronized (inFlight) {
			// Removed first so that a new request for this key is not blocked while caching runs.
			inFlight.remove (job.getMapTile ());
		}// synchronized

		// Cache tile here
		putTileIntoCache (job, result);

		// Notify the model
		Handler h = handler;
		// Read once into a local so that a concurrent setTileRequestCompleteHandler cannot null it between the check
		// and the send.
		if (h != null) {
			// Message 0 follows a delivered drawable; 1 follows a job that ended without one.
			h.sendEmptyMessage (0);
		}// if
	}// method

	@Override
	public void mapTileRequestFailed (MapTileRequestState job) {
		synchronized (inFlight) {
			inFlight.remove (job.getMapTile ());
		}// synchronized

		if (job instanceof CancellableTile) {
			CancellableTile ct = (CancellableTile) job;

			if (ct.isCancelled ()) {
				// The key then blocks further requests through b until the cache is cleared.
				this.tileCache.markPending (job.getMapTile ());
			}// if
		}// if

		// Notify the model
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage (1);
		}// if
	}// method

	@Override
	public void mapTileRequestExpiredTile (MapTileRequestState job, Drawable result) {
		// d caches before the handler is told; the in-flight entry is removed only afterwards.
		putExpiredTileIntoCache (job, result);

		// Notify the model
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage (0);
		}// if

		synchronized (inFlight) {
			inFlight.remove (job.getMapTile ());
		}// synchronized
	}// method

	@Override
	protected void putTileIntoCache (MapTileRequestState job, Drawable result) {
		// c replaces any tile cached under the key, whereas d keeps an existing one.
		if ((job instanceof CancellableTile) && ((CancellableTile) job).isCancelled ()) {
			this.tileCache.markPending (job.getMapTile ());
		}// if
		else {
			// When a tile has correctly rendered, we try to cache
			// it.
			org.osmdroid.tileprovider.MapTile key = job.getMapTile ();

			if (result != null) {
				tileCache.putTile (key, result);
			}// if
		}// else
	}// method

	@Override
	protected void putExpiredTileIntoCache(MapTileRequestState job, Drawable result) {
		if ((job instanceof CancellableTile) && ((CancellableTile) job).isCancelled ()) {
			this.tileCache.markPending (job.getMapTile ());
		}// if
		else {
			// When a tile has correctly rendered, we try to cache
			// it.
			org.osmdroid.tileprovider.MapTile key = job.getMapTile ();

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
	 * Stops new requests and forgets the in-flight ones; the overlay sets the provider online
	 * again on its next draw.
	 */
	public void pause () {
		setOnline (false);
		clearPending ();
	}// method

	/**
	 * The server base url setting, when set, replaces the given scheme and host.
	 */
	private static String serverBase (String defaultBase) {
		String base = AppSettings.getInstance ().getServerBaseUrl ();
		return (base != null && base.length () > 0) ? base : defaultBase;
	}// method

	/**
	 * Method to set the associated handler.
	 *
	 * @param h The view handler.
	 */
	@Override
	public void setTileRequestCompleteHandler (Handler h) {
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
	public void rescaleCache (int oldZoom, int newZoom, Rect tileBbox) {
		// Do nothing on an invalid zoom change
		if (oldZoom == newZoom) {
			return;
		}// if

		System.currentTimeMillis ();

		// The max zoom level of the tile source and half the map size
		// at the old zoom level
		int zMax = getTileSource().getTileSizePixels ();
		// For example, a map size of 4096 at oldZoom shifts the box by 2048 on both axes.
		int scaledMax = microsoft.mappoint.TileSystem.MapSize (oldZoom) >> 1;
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
