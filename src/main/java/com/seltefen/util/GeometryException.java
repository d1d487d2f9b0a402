package com.seltefen.util;

/**
 * Checked exception with an optional message.
 *
 */
public class GeometryException extends Exception {

    /**
     * Default constructor.
     */
    public GeometryException() { }

    /**
     * Constructor with message.
     * @param message String message
     */
    public GeometryException(String message) {
        // The message is returned by getMessage; the no-argument form leaves it null.
        super(message);
    }
}
