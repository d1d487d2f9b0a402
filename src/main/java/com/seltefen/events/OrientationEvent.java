package com.seltefen.events;

import com.seltefen.map.view.MapView;

/**
 * Object that encapsulates the details of an orientation change on a map control.
 *
 */
public class OrientationEvent {

	/**
	 * The map instance that fired this event.
	 */
	protected MapView source;

	/**
	 * The new orientation of the map in degrees.
	 */
	protected float degrees;

	/**
	 * Constructor.
	 *
	 * @param src The event source.
	 * @param degrees The orientation in degrees.
	 */
	public OrientationEvent (MapView src, float degrees) {
		// The angle is stored as given, with no normalization to a 0 to 360 range.
		this.source = src;
		this.degrees = degrees;
	}

	/**
	 * Degrees has no getter; subclasses and classes in this package read the field directly.
	 */
	public MapView getSource () {
		return source;
	}

	@Override
	public String toString () {
		return "OrientationEvent [source=" + source + ", degrees=" + degrees + "]";
	}

};	// class OrientationEvent
