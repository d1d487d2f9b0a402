/*
 * Holds one lazily created, shared map from integer keys to TargetRenderer objects, so a renderer
 * can be fetched again by key; clear empties it.
 */
package com.seltefen.stais;

import java.util.HashMap;

public class TargetCache {

	private static TargetCache instance = null;
	private HashMap<Integer, TargetRenderer> cache = null;

	public static TargetCache getInstance() {
		if (instance == null) {
			instance = new TargetCache();
		}
		return instance;
	}


	private TargetCache() {
		cache = new HashMap<Integer, TargetRenderer>();
	}

	public void clear() {
		cache.clear();
	}

	public TargetRenderer get(int key) {
		return cache.get(key);
	}

	public void put(int key, TargetRenderer targetRenderer) {
		cache.put(key, targetRenderer);
	}
}
