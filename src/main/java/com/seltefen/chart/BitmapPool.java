/*
 * Keeps one shared list of mutable bitmaps taken from tile drawables, so a later request for the
 * same width and height can reuse one instead of allocating. recycle2 adds bitmaps, obtain takes
 * out a size match, and clear empties the list; all three lock on the list.
 */
package com.seltefen.chart;

import android.graphics.Bitmap;

import org.osmdroid.tileprovider.ExpirableBitmapDrawable;

import java.util.LinkedList;

public class BitmapPool {
	
	private static BitmapPool instance;

	final LinkedList<Bitmap> pool = new LinkedList<Bitmap>();

	public static synchronized BitmapPool getInstance() {
		if (instance == null) {
			instance = new BitmapPool();
		}
		return instance;
	}

	public void recycle2(ExpirableBitmapDrawable resource) {
		Bitmap bitmap = resource.getBitmap();
		// Null and immutable bitmaps are not pooled, since a reused bitmap must be drawable into.
		if (bitmap != null && bitmap.isMutable()) {
			synchronized (pool) {
				pool.addLast(bitmap);
			}
		}
	}

	public Bitmap obtain(int width, int height) {
		synchronized (pool) {
			if (pool.isEmpty())
				return null;

			for (Bitmap bitmap : pool) {
				// A bitmap recycled elsewhere is dropped, and the search restarts from the head
				// instead of continuing over the changed list.
				if (bitmap.isRecycled()) {
					pool.remove(bitmap);
					return obtain(width, height);
				}

				// Check if bitmap size matches the required one
				if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
					// The match leaves the pool, so the pool cannot hand it to a second caller.
					pool.remove(bitmap);
					return bitmap;
				}
			}
			// loop went through the complete bitmap que, found nothing
			return null;
		}
	}
	/**
	 * Recycles every pooled bitmap to free its pixels; bitmaps already returned by obtain are
	 * untouched.
	 */
	public void clear() {
		synchronized (instance.pool) {
			while (!instance.pool.isEmpty()) {
				Bitmap bitmap = instance.pool.remove();
				bitmap.recycle();
			}
		}
	}
}
