/*
 * Hands out reusable scratch sets from one shared pool. Each set holds two 256 KiB byte buffers
 * and a 256-entry int palette. acquire returns the first set not marked in use and marks it, or
 * creates one when all are busy. A set becomes available again once setInUse(false) is called on
 * it.
 */
package com.seltefen.chart;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * This class manages a pool of byte buffers.
 */
public class BufferPool {

	private static BufferPool instance;

	/**
	 * Guards the scan-and-mark in acquire, so two threads never take the same free set.
	 */
	private final Object lock = new Object();

	private ArrayList<PooledBuffer> buffers;
	{
		buffers = new ArrayList<PooledBuffer>();
	}

	private BufferPool() {
	}

	public static synchronized BufferPool getInstance() {
		if (instance == null) {
			instance = new BufferPool();
		}
		return instance;
	}

	public PooledBuffer acquire() {
		synchronized (lock) {
			for (int i = 0; i < buffers.size(); ++i) {
				PooledBuffer res = buffers.get(i);
				if (!res.isInUse()) {
					res.setInUse(true);
					return res;
				}
			}
			// Every set is busy, so the pool grows; it never shrinks.
			PooledBuffer res = new PooledBuffer();
			res.setInUse(true);
			buffers.add(res);
			return res;
		}
	}

	public class PooledBuffer {
		public ByteBuffer primaryBuffer;

		public ByteBuffer secondaryBuffer;
		public int[] palette;

		boolean inUse;

		public boolean isInUse() {
			return inUse;
		}

		public void setInUse(boolean use) {
			inUse = use;
		}

		public PooledBuffer() {
			primaryBuffer = ByteBuffer.allocate(262144);
			secondaryBuffer = ByteBuffer.allocate(262144);
			// Only the secondary buffer is little-endian; the primary keeps ByteBuffer's default
			// big-endian order.
			secondaryBuffer.order(ByteOrder.LITTLE_ENDIAN);
			palette = new int[256];
			inUse = false;
		}
	}
}
