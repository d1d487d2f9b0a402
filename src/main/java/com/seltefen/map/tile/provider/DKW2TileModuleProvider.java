/*
 * Serves chart tiles to osmdroid by handing each tile request to a DKW2TileSource on a pool of 4
 * worker threads, with at most 160 pending requests. External storage state is read once in the
 * constructor, and loads are refused afterwards if it was not mounted. Each TileLoader takes a
 * pooled buffer for every load and passes it to the source for the file read and decode. The
 * completion callbacks release that buffer. Cancel and expire flags set by the source are passed
 * on to the request, which is then cast to CancellableTile.
 */
package com.seltefen.map.tile.provider;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.seltefen.chart.BufferPool;
import com.seltefen.doc.values.BooleanValue;
import com.seltefen.tiles.CancellableTile;
import com.seltefen.tiles.ChartTileKey;
import com.seltefen.map.tile.source.DKW2TileSource;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileRequestState;

public class DKW2TileModuleProvider extends MapTileModuleProviderBase {

	protected DKW2TileSource tileSource;


    /**
     * Set only by checkSdCardState from the constructor, so the initial true is overwritten before
     * any load runs and is never rechecked.
     */
    private boolean sdCardMounted = true;

    private final IRegisterReceiver tileCache;


    /**
     * A constructor for the DKW2TileModuleProvider that gives it a tileCache and a
     * DKW2TileSource
     * 
     * @param pTileCache
     *            the tile cache
     * @param pTileSource
     *            the tile source
     */
    public DKW2TileModuleProvider(final IRegisterReceiver pTileCache,
                                 final DKW2TileSource pTileSource) 
	{
		super(4 /* threads */, 160 /* total requests */);
		
		checkSdCardState();

        tileCache = pTileCache;
		tileSource = pTileSource;
	}

    /**
    * Checks the sdcard state. Tiles can only be read if the sdcard is mounted.
    */
    private void checkSdCardState() 
	{
        String state = Environment.getExternalStorageState();
        Log.i("sdcard", "sdcard state: " + state);
        // Any state other than MEDIA_MOUNTED, including a read-only mount, marks storage unusable.
        sdCardMounted = Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public void detach() 
	{
        super.detach();
    }

    protected boolean isSdCardUsable() {
        return sdCardMounted;
    }

    @Override
    protected Runnable getTileLoader() 
	{
		return new TileLoader();
	}

    @Override
    public int getMaximumZoomLevel() 
	{
        return tileSource.getMaximumZoomLevel();
    }

    @Override
    public int getMinimumZoomLevel() 
	{
        return tileSource.getMinimumZoomLevel();
    }

    @Override
    public void setTileSource(final org.osmdroid.tileprovider.tilesource.ITileSource pTileSource) 
	{
		Log.w("DKW2TileModuleProvider", "*** Warning: someone's trying to reassign DKW2TileModuleProvider's tileSource!");
		// A source of any other type is only logged, so the current DKW2TileSource stays in use.
		if (pTileSource instanceof DKW2TileSource)
			tileSource = (DKW2TileSource)pTileSource;
		else
			Log.w("DKW2TileModuleProvider", "*** Warning: and it wasn't even an DKW2TileSource! That's just rude!");
	}
    

    @Override
    protected String getThreadGroupName() 
	{
        return "dkw2file";
    }

    @Override
    protected String getName() 
	{
        return "DKW2 file tile provider";
    }

    @Override
    public boolean getUsesDataConnection() 
	{
        // Tiles come only from local dataset files.
        return false;
	}

    private class TileLoader extends MapTileModuleProviderBase.TileLoader
	{
       /**
        * Held per loader from the acquire in loadTile until a completion callback clears its
        * in-use flag.
        */
       private BufferPool.PooledBuffer buffer;

	   @Override
       public Drawable loadTile(final MapTileRequestState pTile) 
	   {
                     
            // Cleared first so that an early return before acquire leaves null, which
            // tileLoadedFailed checks for.
            buffer = null;
            if (!isSdCardUsable()) 
			{
				Log.d("loadTile", "SD card not available");
               return null;
            }

            // Exact class comparison, so subclasses of ChartTileKey are rejected as well.
            if (pTile.getMapTile().getClass() != ChartTileKey.class)
			{
				Log.d("loadTile", "not a DKW2MapTile..." + pTile.getMapTile());
				return null;
			}
            ChartTileKey tile = (ChartTileKey)pTile.getMapTile();

			// load content and turn into bitmap
            try 
			{
                // The buffer is not released in this method; the tileLoaded, tileLoadedExpired or
                // tileLoadedFailed override releases it.
                buffer = BufferPool.getInstance().acquire();
                BooleanValue cancelled = new BooleanValue(false);
                BooleanValue expired = new BooleanValue(false);

                Bitmap bmp = tileSource.loadTileBitmap(tile, buffer, cancelled, expired);
                if (cancelled.getValue()) 
				{
					// If the request is not a CancellableTile, the cast throws and the catch below
					// returns null.
					CancellableTile c = (CancellableTile)pTile;
					c.cancel();
					return null;
				}

				// An expired tile is marked but still falls through, so its bitmap is returned.
				if (expired.getValue()) {
					((CancellableTile)pTile).expire();
				}

				// tile load successful
				if (bmp != null)
					return new org.osmdroid.tileprovider.ExpirableBitmapDrawable(bmp);
            }
            catch (Throwable e) 
			{
				// Any throwable, including a failed cast or a decoder error, ends as a null
				// result.
				Log.e("loadTile","Error loading tile (exception thrown): " + pTile.getMapTile());
                return null;
            }

            Log.e("loadTile","Error loading tile: " + pTile.getMapTile());
			return null;
       }

        @Override
        protected void tileLoaded(final MapTileRequestState pTile,
                                 final Drawable pDrawable) {
			// Only reached after a drawable was returned, so buffer was acquired and is non-null
			// here.
			buffer.setInUse(false);
            super.tileLoaded(pTile, pDrawable);
        }
        
        @Override
        protected void tileLoadedExpired(final MapTileRequestState pTile,
                                     final Drawable pDrawable) 
		{
       		buffer.setInUse(false);
            super.tileLoadedExpired(pTile, pDrawable);
        }

        @Override
        protected void tileLoadedFailed(final MapTileRequestState pTile) {
			// Null when loadTile returned before acquiring, for an unusable card or a foreign key
			// class.
			if (buffer != null)
				buffer.setInUse(false);
            super.tileLoadedFailed(pTile);
        }
    }

}
