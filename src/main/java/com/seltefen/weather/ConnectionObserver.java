package com.seltefen.weather;

/**
 * Subclasses register with and unregister from an ObservedSubject.
 */
public abstract class ConnectionObserver {
    public abstract void attach( ObservedSubject subject );

    public abstract void detach( ObservedSubject subject );
}
