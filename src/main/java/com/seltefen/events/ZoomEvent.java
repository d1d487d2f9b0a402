package com.seltefen.events;

import com.seltefen.map.view.MapView;

/**
 * Object that encapsulates the details of an zoom change on a map control.
 *
 */
public class ZoomEvent {

	/**
	 * The map instance that fired this event.
	 */
	protected MapView source;

	/**
	 * The new zoom level of the map.
	 */
	protected int zoomLevel;

	/**
	 * Constructor.
	 *
	 * @param src The zoom event source.
	 * @param lvl The new zoom level.
	 */
	public ZoomEvent (MapView src, int lvl) {
		// The level is stored unchecked.
		this.source = src;
		this.zoomLevel = lvl;
	}

	/**
	 * zoomLevel has no getter; subclasses and classes in this package read the field directly.
	 */
	public MapView getSource () {
		return source;
	}

	@Override
	public String toString () {
		return "ZoomEvent [source=" + source + ", zoomLevel=" + zoomLevel + "]";
	}

};	// class ZoomEvent
