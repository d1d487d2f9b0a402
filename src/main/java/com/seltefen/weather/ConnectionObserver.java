package com.seltefen.weather;

/**
 * Subclasses register with and unregister from an UpdateDialog.
 */
public abstract class ConnectionObserver {
    public abstract void attach( UpdateDialog subject );

    public abstract void detach( UpdateDialog subject );
}
