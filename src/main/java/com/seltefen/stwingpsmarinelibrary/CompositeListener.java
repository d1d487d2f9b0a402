/*
 * Fans map events out to a list of listeners. Callers register each listener once with
 * addListener, and every onOrientation, onScroll or onZoom call is forwarded to all of them in
 * registration order. The composite itself always returns false and ignores what the listeners
 * return.
 */
package com.seltefen.stwingpsmarinelibrary;

import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;

import java.util.ArrayList;

public class CompositeListener extends org.osmdroid.events.MapAdapter implements MapEventListener {

    /**
     * Kept in insertion order, which is the order in which events are delivered.
     */
    private ArrayList<MapEventListener> listeners = new ArrayList<>();


    public void addListener(MapEventListener listener) {
        // contains compares with equals, so a listener already present is not added again and
        // never receives an event twice.
        if (!this.listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /* ----------------------------------------------------------
     * onOrientation()
     * ---------------------------------------------------------- */
    @Override
    public boolean onOrientation(OrientationEvent orientationEvent) {
        for (MapEventListener listener : listeners) {
            listener.onOrientation(orientationEvent);
        }
        return false;
    }

    /* ----------------------------------------------------------
     * onScroll()
     * ---------------------------------------------------------- */
    @Override
    public boolean onScroll(ScrollEvent scrollEvent) {
        for (MapEventListener listener : listeners) {
            listener.onScroll(scrollEvent);
        }
        return false;
    }

    /* ----------------------------------------------------------
     * onZoom()
     * ---------------------------------------------------------- */
    @Override
    public boolean onZoom(ZoomEvent zoomEvent) {
        for (MapEventListener listener : listeners) {
            listener.onZoom(zoomEvent);
        }
        return false;
    }
}
