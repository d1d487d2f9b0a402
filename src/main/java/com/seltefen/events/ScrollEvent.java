package com.seltefen.events;

import com.seltefen.map.view.MapView;

/**
 * Object that encapsulates the details of an scroll change on a map control.
 *
 */
public class ScrollEvent {

	/**
	 * The map instance that fired this event.
	 */
	protected MapView source;

	/**
	 * The <code>x</code> coordinate of the new position.
	 */
	protected int x;

	/**
	 * The <code>y</code> coordinate of the new position.
	 */
	protected int y;

	/**
	 * Constructor.
	 *
	 * @param src The event source.
	 * @param x The coordinate in x.
	 * @param y The coordinate in y.
	 */
	public ScrollEvent (MapView src, int x, int y) {
		// Coordinates are stored as given, without range checks.
		this.source = src;
		this.x = x;
		this.y = y;
	}

	/**
	 * There are no setters; within this class only the constructor writes the fields.
	 */
	public MapView getSource () {
		return source;
	}

	public int getX () {
		return x;
	}

	public int getY () {
		return y;
	}

	@Override
	public String toString () {
		return "ScrollEvent [source=" + source + ", x=" + x + ", y=" + y + "]";
	}

};	// class ScrollEvent
