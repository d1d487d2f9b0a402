package com.seltefen.tiles;

import org.b.d.b.m;
import org.b.d.k;

/**
 * Extension of standard tile request class that adds cancellation.
 *
 */
public class CancellableTile extends k {

	/**
	 * Flag that indicates that this job was cancelled.
	 */
	private boolean cancelled = false;

	/**
	 * Flag that marks this tile as expired.
	 */
	private boolean expired = false;

	public CancellableTile(org.b.d.f tileKey, m[] tileLoader, org.b.d.c_2 callback) {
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
