/*
 * Serial device input over NetworkConnection, reading the file at the given path.
 */
package com.seltefen.connection;

public class SerialConnection extends NetworkConnection {

    public SerialConnection(String name, int icon, String device) {
        super(name, icon, device);
    }
}
