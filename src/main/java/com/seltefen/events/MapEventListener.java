package com.seltefen.events;

/**
 * Listener for zoom, scroll and orientation changes of a map control.
 *
 */
public interface MapEventListener {

	/**
	 * Each handler gets an event naming the MapView that fired it.
	 */
	boolean onZoom (ZoomEvent evt);

	boolean onScroll (ScrollEvent evt);

	boolean onOrientation (OrientationEvent evt);

};	// class MapEventListener
