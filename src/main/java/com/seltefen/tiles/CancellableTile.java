package com.seltefen.tiles;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.MapTileRequestState;

/**
 * Extension of standard tile request class that adds cancellation.
 *
 */
public class CancellableTile extends MapTileRequestState {

	/**
	 * Flag that indicates that this job was cancelled.
	 */
	private boolean cancelled = false;

	/**
	 * Flag that marks this tile as expired.
	 */
	private boolean expired = false;

	public CancellableTile(org.osmdroid.tileprovider.MapTile tileKey, MapTileModuleProviderBase[] tileLoader, org.osmdroid.tileprovider.IMapTileProviderCallback callback) {
		super(tileKey, tileLoader, callback);
	}

	public boolean isCancelled () {
		return cancelled;
	}

	public void cancel () {
		// Only sets the flag. When the job finishes, the provider marks the tile pending instead
		// of caching it.
		this.cancelled = true;
	}

	public void expire () {
		this.expired = true;
	}

};	// class CancellableTile
