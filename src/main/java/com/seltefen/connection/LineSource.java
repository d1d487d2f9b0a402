/*
 * Empty marker type; NetworkConnection.open returns its ReaderSession through it.
 */
package com.seltefen.connection;

public interface LineSource {
}
