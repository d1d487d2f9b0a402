/*
 * UDP listener over NetworkConnection, bound to a local port, type 4.
 */
package com.seltefen.connection;

public class UdpConnection extends NetworkConnection {

    public UdpConnection(String name, int icon, int port) {
        super(name,icon,port);
    }
}
