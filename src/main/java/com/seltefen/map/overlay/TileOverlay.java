/*
 * Paints map tiles from an osmdroid tile provider onto the map canvas on the non-shadow pass. The
 * outer drawTiles stores halfTileSize for the current zoom and shifts the screen rectangle by it
 * into non-negative world pixels. It then runs a TileLooper pass and, if enabled, a TileRenderer
 * pass keyed by LayeredTileKey. Both per-tile handlers fall back to a lazily built grid
 * placeholder and hold reusable bitmaps while drawing. drawTile shifts each rectangle back by
 * halfTileSize, so it relies on the outer drawTiles having run at the current zoom; tileRect,
 * clipRect and halfTileSize are shared by both passes.
 */
package com.seltefen.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.seltefen.tiles.LayeredTileKey;
import com.seltefen.map.view.MapView;

public class TileOverlay extends ProjectionLayer {
	public final static int MAX_TILE_SIZE = nextId();
	public final static int TILE_SOURCE_COUNT = reserveIds(org.osmdroid.tileprovider.tilesource.TileSourceFactory.getTileSources().size());
	public final static int DEFAULT_TILE_SIZE = nextId();

	/**
	 * Source of every tile drawable; the constructor rejects null, and onDetach detaches it when
	 * the overlay leaves the map.
	 */
	protected final org.osmdroid.tileprovider.MapTileProviderBase tileProvider;

	protected final Paint borderPaint = new Paint();

	/**
	 * Reused for every tile so no rectangle is allocated per frame; drawTile offsets it in place,
	 * so each handler sets it again before use.
	 */
	private final Rect tileRect = new Rect();
	private final Rect clipRect = new Rect();
	/**
	 * Cached placeholder, built on demand by getLoadingTile and dropped by clearLoadingTile when
	 * the background color changes.
	 */
	private BitmapDrawable loadingTile = null;
	/**
	 * Zero means no placeholder is built, so cells without a tile are left undrawn.
	 */
	private int backgroundColor = 0;
	private int gridColor = Color.rgb(0xc8, 0xc0, 0xc0); // light gray
	private int unusedCounter = 0;

	/**
	 * Half the world size in pixels at the last drawn zoom; set by drawTiles and read by drawTile
	 * to map world pixels back to canvas coordinates.
	 */
	private int halfTileSize;

	private boolean drawTilesEnabled;
	private boolean drawLoadingEnabled;

	public TileOverlay(org.osmdroid.tileprovider.MapTileProviderBase tileProvider, org.osmdroid.ResourceProxy ctx) {
		super(ctx);

		// The zoom, offline, detach and drawing methods all dereference the provider, so a null
		// one is rejected here rather than on first use.
		if (tileProvider == null) {
			throw new IllegalArgumentException("You must pass a valid tile provider to the tiles overlay.");
		}

		this.tileProvider = tileProvider;

		borderPaint.setColor(Color.BLACK);

		// by default, draw tiles, but turn off loading indicator
		drawLoadingEnabled = false;
		drawTilesEnabled = true;
	}

	@Override
	public void onDetach(MapView mapView) {
		tileProvider.detach();
	}

	@SuppressWarnings("UnusedDeclaration")
	public int getMinZoom() {
		return tileProvider.getMinimumZoomLevel();
	}

	@SuppressWarnings("UnusedDeclaration")
	public int getMaxZoom() {
		return tileProvider.getMaximumZoomLevel();
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setOffline(boolean offline) {
		// The provider is told whether it may use the data connection, so offline true becomes
		// false.
		tileProvider.setUseDataConnection(!offline);
	}

	@Override
	protected void drawTiles(org.osmdroid.views.safecanvas.ISafeCanvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		if (!(drawTilesEnabled || drawLoadingEnabled)) return;

		// grab some variables
		MapView.Projection projection = mapView.getProjection();
		// Example: if MapSize returns 1024 for this zoom, halfTileSize is 512, and a screen
		// rectangle starting at x = -300 starts at 212 after the offset below.
		halfTileSize = org.osmdroid.util.TileSystem.MapSize(projection.getZoomLevel()) >> 1;

		// set (and adjust for negative numbers) a view of canvas
		this.clipRect.set(projection.getScreenRect());
		this.clipRect.offset(halfTileSize, halfTileSize);

		// Both passes draw whatever the provider returns for a cell; the second pass uses
		// LayeredTileKey keys and paints over the first.
		if (drawTilesEnabled)   drawTiles(canvas.getSafeCanvas(), projection.getZoomLevel(), org.osmdroid.util.TileSystem.getTileSize(), this.clipRect);

		if (drawLoadingEnabled) drawLoadingTiles(canvas.getSafeCanvas(), projection.getZoomLevel(), org.osmdroid.util.TileSystem.getTileSize(), this.clipRect);
	}

	private final org.osmdroid.util.TileLooper tileCallback = new org.osmdroid.util.TileLooper() {
		@Override
		public void finaliseLoop() {
		}

		@Override
		public void initialiseLoop(int maxZoomLevel, int maxColumns) {
			int h = mLowerRight.y - mUpperLeft.y;
			int w = mLowerRight.x - mUpperLeft.x;
		}

		@Override
		public void handleTile(final Canvas canvas, int mTileSizePx, final org.osmdroid.tileprovider.MapTile pTile, final int pX, final int pY) {
			Drawable currentMapTile = tileProvider.getMapTile(pTile);
			boolean scaledTileFlag = (currentMapTile instanceof org.osmdroid.tileprovider.ReusableBitmapDrawable);

			if (currentMapTile == null) {
				currentMapTile = getLoadingTile();
			}
			if (currentMapTile != null) {
				// Example: with 256-pixel tiles, pX 3 and pY 1 give the rectangle 768,256 to
				// 1024,512 before drawTile shifts it.
				tileRect.set(pX * mTileSizePx, pY * mTileSizePx, pX * mTileSizePx + mTileSizePx, pY * mTileSizePx + mTileSizePx);
				// A reusable bitmap is marked in use for the length of the draw; the finally block
				// ends that use even if drawing throws.
				if (scaledTileFlag)
					((org.osmdroid.tileprovider.ReusableBitmapDrawable)currentMapTile).beginUsingDrawable();

				try {
					if (scaledTileFlag) {
						// When isBitmapValid() is false the placeholder is drawn instead. Clearing the flag
						// stops the finally block from treating the placeholder as a ReusableBitmapDrawable.
						if ( !((org.osmdroid.tileprovider.ReusableBitmapDrawable)currentMapTile).isBitmapValid() ) {
							currentMapTile = getLoadingTile();
							scaledTileFlag = false;
						}
					}

					drawTile(canvas, currentMapTile, tileRect);
				}
				finally {
					if (scaledTileFlag)
						((org.osmdroid.tileprovider.ReusableBitmapDrawable)currentMapTile).finishUsingDrawable();
				}
			}
		}
	};

	/**
	 * viewPort must be in the offset world pixels prepared by the outer drawTiles; the looper
	 * calls handleTile once per tile it covers.
	 */
	public void drawTiles(Canvas canvas, int zoomLevel, int tilesize, Rect viewPort) {
		tileCallback.loop(canvas, zoomLevel, tilesize, viewPort);
	}



	public void drawLoadingTiles(Canvas canvas, int zoomLevel, int tilesize, Rect viewPort) {

		tileRenderer.renderTiles(canvas, zoomLevel, tilesize, viewPort);
	}


	/**
	 * Walks the tiles covering a viewport itself and requests each with a LayeredTileKey built
	 * from its zoom field, the zoom level and wrapped tile indices.
	 */
	private class TileRenderer {
		private final Point topLeft = new Point();
		private final Point bottomRight = new Point();
		private int zoom = 1;

		public TileRenderer(int zoom) {
			this.zoom = zoom;
		}

		public void updateBounds(int zoom, int tileSize) {
			int h = bottomRight.y - topLeft.y;
			int w = bottomRight.x - topLeft.x;
		}

		public void onDrawComplete() {
		}

		public void handleTile(Canvas canvas, int mTileSizePx, LayeredTileKey pTile, int pX, int pY) {
			Drawable currentMapTile = tileProvider.getMapTile(pTile);
			boolean scaledTileFlag = (currentMapTile instanceof org.osmdroid.tileprovider.ReusableBitmapDrawable);

			if (currentMapTile == null) {
				currentMapTile = getLoadingTile();
			}
			if (currentMapTile != null) {
				tileRect.set(pX * mTileSizePx, pY * mTileSizePx, pX * mTileSizePx + mTileSizePx, pY * mTileSizePx + mTileSizePx);
				if (scaledTileFlag)
					((org.osmdroid.tileprovider.ReusableBitmapDrawable)currentMapTile).beginUsingDrawable();

				try {
					if (scaledTileFlag) {
						if ( !((org.osmdroid.tileprovider.ReusableBitmapDrawable)currentMapTile).isBitmapValid() ) {
							currentMapTile = getLoadingTile();
							scaledTileFlag = false;
						}
					}

					drawTile(canvas, currentMapTile, tileRect);
				}
				finally {
					if (scaledTileFlag)
						((org.osmdroid.tileprovider.ReusableBitmapDrawable)currentMapTile).finishUsingDrawable();
				}
			}
		}

		public final void renderTiles(Canvas canvas, final int zoomLevel, final int tilesize, final Rect viewPort) {
			// topleft and bottomright
			org.osmdroid.util.TileSystem.PixelXYToTileXY(viewPort.left, viewPort.top, topLeft);
			topLeft.offset(-1, -1); // one extra tile to the top and left
			org.osmdroid.util.TileSystem.PixelXYToTileXY(viewPort.right, viewPort.bottom, bottomRight);

			// Tiles per axis at this zoom; indices wrap modulo this count so a map panned past the
			// edge repeats.
			final int mapTileUpperBound = 1 << zoomLevel;

			updateBounds(zoomLevel, tilesize);

			// Draw all the MapTiles (from the upper left to the lower right).
			for (int y = topLeft.y; y <= bottomRight.y; y++) {
				for (int x = topLeft.x; x <= bottomRight.x; x++) {
					// tile indices within the bounds of this zoom level
					final int tileY = org.osmdroid.util.MyMath.mod(y, mapTileUpperBound);
					final int tileX = org.osmdroid.util.MyMath.mod(x, mapTileUpperBound);
					handleTile(canvas, tilesize, new LayeredTileKey(zoom, zoomLevel, tileX, tileY), x, y);
				}
			}

			onDrawComplete();
		}
	}

	/**
	 * Constructed with 1, so every key this renderer builds carries 1 as its first value.
	 */
	private final TileRenderer tileRenderer = new TileRenderer(1);

	/**
	 * Shifts the rectangle in place from offset world pixels back to canvas coordinates, then uses
	 * it as the drawable's bounds; the caller's rectangle is changed by this call.
	 */
	protected void drawTile(Canvas canvas, Drawable tile, Rect rectPx) {
		if (drawTilesEnabled || drawLoadingEnabled) {
			rectPx.offset(-halfTileSize, -halfTileSize);
			tile.setBounds(rectPx);
			tile.draw(canvas);
		}
	}

	/**
	 * Only a real change drops the cached placeholder, so repeated calls with the same color keep
	 * it.
	 */
	public void setBackgroundColor(int val) {
		if (backgroundColor != val) {
			backgroundColor = val;
			clearLoadingTile();
		}
	}

	/**
	 * Builds the placeholder once: a square the size of the source's tiles (256 without a source),
	 * filled with backgroundColor and crossed by gridColor lines every dim/16 pixels. Example: dim
	 * 256 gives step 16 and 16 lines each way at 0, 16, ..., 240. Returns null while
	 * backgroundColor is 0, and after an OutOfMemoryError, in which case the next call tries
	 * again.
	 */
	private Drawable getLoadingTile() {
		if (loadingTile == null && backgroundColor != 0) {
			try {
				int dim;

				if (tileProvider.getTileSource() != null) {
					dim = tileProvider.getTileSource().getTileSizePixels();
				}
				else {
					dim = 256;
				}

				Bitmap bmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bmp);
				Paint paint = new Paint();
				canvas.drawColor(backgroundColor);
				paint.setColor(gridColor);
				paint.setStrokeWidth(0);
				int step = dim / 16;
				for (int i = 0; i < dim; i += step) {
					canvas.drawLine(0, i, dim, i, paint);
					canvas.drawLine(i, 0, i, dim, paint);
				}
				loadingTile = new BitmapDrawable(bmp);
			}
			catch (OutOfMemoryError e) {
				Log.e("StTilesOverlay", "OutOfMemoryError getting loading tile");
				System.gc();
			}
		}
		return loadingTile;
	}

	/**
	 * The field is cleared first so getLoadingTile rebuilds with the current colors; before
	 * Gingerbread the old bitmap's memory is released explicitly with recycle.
	 */
	private void clearLoadingTile() {
		BitmapDrawable tile = loadingTile;
		loadingTile = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && tile != null) {
			tile.getBitmap().recycle();
		}
	}

	/**
	 * Takes effect on the next draw; this setter does not invalidate the view.
	 */
	public void setDrawTilesEnabled(boolean flag) {
		drawTilesEnabled = flag;
	}

	public void setDrawLoadingEnabled(boolean flag) {
		drawLoadingEnabled = flag;
	}
}
